/*
 * Robolectric tests of the home screen and the screens it opens, run against the backend
 * replacement that AppDriver starts. Each test first creates the members it needs by registering
 * them through the register screen, posting body shows or calling server methods as the member
 * just registered. Only then does it register the viewing member and open home. The test drives
 * views by clicks, touch drags and text lookups, polling with AppDriver.waitFor until the app's
 * asynchronous answers show up. setUp gives each test fresh app singletons, and tearDown drains
 * the app's requests, so tests share no state but the backend's data.
 */
package com.telvelin.ceversionf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.data.RichMessage;
import com.telvelin.cecommon.data.UserV2_Login2;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ObjectUploadUtil;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.server.ServerUtil_MessageV2;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.server.ServerUtil_VipV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.KeyValuePair;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.ceversionf.activity.FHomeActivity;
import com.telvelin.ceversionf.activity.FLoginActivity;
import com.telvelin.ceversionf.activity.FSearchActivity;
import com.telvelin.ceversionf.activity.FUserDetailActivity;
import com.telvelin.ceversionf.activity.HearMoveListActivity;
import com.telvelin.ceversionf.activity.fragment.LoveFragment;
import com.telvelin.ceversionf.activity.fragment.MainFragment;
import com.telvelin.ceversionf.activity.fragment.MessageFragment;
import com.telvelin.ceversionf.activity.fragment.MyProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    @Before
    public void setUp() {
        // Runs before each test so that storage, cached fragments and the HTTP client's cookie
        // handler from an earlier test are not reused.
        AppDriver.freshInstall();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /** B1: tabs switch fragments and icons, the badge counts unread chats, a second tap reloads the first page. */
    @Test
    public void homeTabsBadgeAndSecondTap() throws Exception {
        AppDriver.register(true);
        // The id and password are kept so that this member can log back in through the login
        // screen after the greeting member below has registered.
        final long me = CEStorage.inst().getUserId();
        String password = CEStorage.inst().getPassword();
        // Registering her moves the app's session to her, so the body show and the say-hi below
        // are sent as her, and the say-hi goes to me.
        String her = member(false);
        postBodyShow("b1 " + her);
        HomeJobsTest.<ServerUtil.EmptyResult>call("say hi", h -> ServerUtil_UserV2.SayHi(me, h, null));

        Activity login = Robolectric.buildActivity(FLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.f_activity_login_id)).setText(String.valueOf(me));
        ((EditText) login.findViewById(R.id.f_activity_login_password)).setText(password);
        // Logging in starts home for me; the one greeting from her is the unread chat the badge
        // must count.
        login.findViewById(R.id.ce_activity_login_login_button).performClick();
        FHomeActivity home = AppDriver.startNext(FHomeActivity.class);
        TextView badge = (TextView) home.findViewById(R.id.f_bottom_select_bar_layout_message_count);
        assertFalse(badge.isShown());
        // Advances the main looper's clock by one slow poll interval, so a message poll scheduled
        // on it gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DatingAppApplication.c_SlowMessagePollInterval));
        AppDriver.waitFor("unread badge", () -> badge.isShown() && badge.getText().toString().equals("1"));

        // Index i is tab i + 1: its button is f_bottom_select_{i+1} and its icon is
        // f_bottom_select_image_{i+1}.
        Class<?>[] fragments = {MainFragment.class, LoveFragment.class, MessageFragment.class, MyProfileFragment.class};
        // Counting down ends the loop on the feed tab, which the rest of the test relies on.
        for (int t = 3; t >= 0; t--) {
            home.findViewById(ViewUtil.$id(home, "f_bottom_select_" + (t + 1))).performClick();
            final int tab = t;
            // fragment() throws AssertionError, which waitFor does not catch, so a missing
            // fragment ends the test at once instead of being polled.
            AppDriver.waitFor("tab " + t, () -> !fragment(home, fragments[tab]).isHidden());
            for (int i = 0; i < 4; i++) {
                assertEquals(i == t, !fragment(home, fragments[i]).isHidden());
                ImageView icon = (ImageView) home.findViewById(ViewUtil.$id(home, "f_bottom_select_image_" + (i + 1)));
                // The icon is checked by the resource it was made from: for t = 2, icon 3 must
                // come from f_select_3 and icons 1, 2 and 4 from f_un_select_1, _2 and _4.
                assertEquals(ViewUtil.$drawable(home, (i == t ? "f_select_" : "f_un_select_") + (i + 1)), shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
        // A second tap on the feed tab reloads the first page, on the feed and on the nearby list.
        ListView feed = (ListView) home.findViewById(R.id.f_fragment_register_list_content);
        AppDriver.waitFor("feed", () -> line(feed, "b1 " + her));
        // The feed tab is already selected when the loop ends, so these taps repeat a tap on the
        // current tab.
        secondTap(home);
        // The list must be empty right after the taps, before the reload's answer comes back.
        assertEquals(0, rows(feed));
        AppDriver.waitFor("feed reloaded", () -> rows(feed) > 0 && line(feed, "b1 " + her));
        // Taps the view in the tab strip whose text is the nearby label.
        click(home.findViewById(R.id.f_main_tabs), home.getString(R.string.nearby));
        ListView nearby = (ListView) home.findViewById(R.id.f_fragment_nearby_list_content);
        AppDriver.waitFor("nearby", () -> line(nearby, her));
        // The same repeated tap, now with the nearby list showing, must empty and refill that list
        // instead.
        secondTap(home);
        assertEquals(0, rows(nearby));
        AppDriver.waitFor("nearby reloaded", () -> rows(nearby) > 0 && line(nearby, her));
    }

    /** B2: the batch say-hi dialog shows the recommended members and its button greets each of them. */
    @Test
    public void batchSayHiGreetsShownMembers() {
        long[] ids = new long[2];
        String[] passwords = new String[2];
        for (int i = 0; i < 2; i++) {
            // Each man is registered in turn; both must later appear in the viewer's say-hi
            // dialog.
            AppDriver.register(true);
            ids[i] = CEStorage.inst().getUserId();
            passwords[i] = CEStorage.inst().getPassword();
        }
        // The viewer is registered last, so the app's session is hers when home opens.
        Intent intent = AppDriver.register(false);
        long me = CEStorage.inst().getUserId();
        FHomeActivity home = Robolectric.buildActivity(FHomeActivity.class, intent).setup().get();
        // The dialog opens without any tap; dialogWith waits until a shown dialog holds the member
        // list.
        Dialog dialog = dialogWith(R.id.f_include_batch_hi_alert_member_list);
        AdapterView<?> shown = (AdapterView<?>) dialog.findViewById(R.id.f_include_batch_hi_alert_member_list);
        List<Long> shownIds = new ArrayList<>();
        for (int i = 0; i < shown.getCount(); i++)
            shownIds.add(((Member) shown.getItemAtPosition(i)).Id);
        // Both men must be among the listed members, and the list may hold no more than nine.
        assertTrue(shownIds.contains(ids[0]) && shownIds.contains(ids[1]) && shownIds.size() <= 9);
        dialog.findViewById(R.id.f_include_batch_hi_alert_bottom_button).performClick();
        // The dialog closing is taken as the sign that the greetings went out.
        AppDriver.waitFor("greetings sent", () -> !dialog.isShowing());
        assertEquals(home.getString(R.string.say_hi_success), ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 2; i++) {
            final int who = i;
            // Logs in as each man directly through the server code, so the following MyReceived
            // call reads his inbox.
            HomeJobsTest.<UserV2_Login2>call("login", h -> ServerUtil_UserV2.Login2(ids[who], passwords[who], h, null));
            List<RichMessage> got = HomeJobsTest.<List<RichMessage>>call("received", h -> ServerUtil_MessageV2.MyReceived(0, h, null));
            boolean greeted = false;
            for (RichMessage m : got)
                greeted |= m.UserId == me;
            assertTrue("greeting to " + ids[i], greeted);
        }
    }

    /** B3: the feed shows BodyShow/Home pages, loads more, refreshes on a pull, and a tap opens the poster. */
    @Test
    public void feedPagesRefreshesAndOpensPoster() throws Exception {
        String poster = member(false);
        postBodyShow("first " + poster);
        // Twenty newer shows after the first make more than one page, so the oldest is not on the
        // first page.
        for (int i = 0; i < 20; i++)
            postBodyShow("newer " + poster + " " + i);
        FHomeActivity home = homeWithoutSayHi(AppDriver.register(true));
        long me = CEStorage.inst().getUserId();
        String password = CEStorage.inst().getPassword();
        ListView feed = (ListView) home.findViewById(R.id.f_fragment_register_list_content);
        AppDriver.waitFor("feed", () -> line(feed, "newer " + poster + " 19"));
        // The oldest show must be missing from the first page.
        assertFalse(line(feed, "first " + poster));

        // Scrolls down to the end of the list and taps "Load more": that load fails (the session is lost), and
        // the next tap, once logged in again, brings the same page.
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        // Scrolls half a screen at a time, at most 30 times, until a shown "Load more" view has
        // been tapped.
        for (int i = 0; i < 30 && !click(feed, "Load more"); i++)
            feed.scrollListBy(feed.getHeight() / 2);
        // After the failed load, "Load more" is shown again for a retry.
        AppDriver.waitFor("failed load", () -> line(feed, "Load more"));
        // The new session cookie goes into the default cookie handler, which the app's client took
        // in freshInstall.
        HomeJobsTest.<UserV2_Login2>call("login", h -> ServerUtil_UserV2.Login2(me, password, h, null));
        assertTrue(click(feed, "Load more"));
        // Scrolls on every poll, because the rows of the new page come in below the visible part
        // of the list.
        AppDriver.waitFor("next page", () -> {
            feed.scrollListBy(feed.getHeight() / 2);
            return line(feed, "first " + poster);
        });
        // More than ten rows shows that the list now holds more than one page.
        assertTrue(rows(feed) > 10);

        // Scrolls a full screen up at a time until the first row is visible, so the pull starts
        // from the top of the list.
        while (feed.getFirstVisiblePosition() > 0)
            feed.scrollListBy(-feed.getHeight());
        pull(feed, false);
        // The refresh must clear the list at once, before its answer arrives.
        assertEquals(0, rows(feed));
        // After the refresh, exactly ten rows must show, including the newest show.
        AppDriver.waitFor("refreshed", () -> rows(feed) == 10 && line(feed, "newer " + poster + " 19"));

        // Every body show belongs to the poster, so tapping any row must open his profile.
        feed.getChildAt(1).findViewById(R.id.c_bodyshow_line_1).performClick();
        FUserDetailActivity detail = AppDriver.startNext(FUserDetailActivity.class);
        // The member id passed in the intent must be the poster's; member names here are their
        // ids.
        assertEquals(poster, String.valueOf(detail.getIntent().getLongExtra("MemberId", 0)));
        AppDriver.waitFor("poster's profile", () -> line(detail.getWindow().getDecorView(), poster));
    }

    /** B4: the nearby list shows members of UserV2/HomeUserList three per row; a tap opens that member. */
    @Test
    public void nearbyShowsThreePerRowAndOpensMember() {
        String[] names = new String[4];
        for (int i = 0; i < 4; i++)
            names[i] = member(false);
        FHomeActivity home = homeWithoutSayHi(AppDriver.register(true));
        click(home.findViewById(R.id.f_main_tabs), home.getString(R.string.nearby));
        ListView nearby = (ListView) home.findViewById(R.id.f_fragment_nearby_list_content);
        AppDriver.waitFor("nearby", () -> line(nearby, names[3]));
        // The first row after any header views of the list.
        View row = nearby.getChildAt(nearby.getHeaderViewsCount());
        // Cells run from the newest member down: cell 0 holds names[3], cell 1 holds names[2] and
        // cell 2 holds names[1].
        for (int c = 0; c < 3; c++)
            assertEquals(names[3 - c], ((TextView) cell(row, c).findViewById(R.id.ce_user_head_icon_text)).getText().toString());

        // Cell 1 is names[2], whose profile must open.
        cell(row, 1).performClick();
        FUserDetailActivity detail = AppDriver.startNext(FUserDetailActivity.class);
        AppDriver.waitFor("member's profile", () -> line(detail.getWindow().getDecorView(), names[2]));
    }

    /** B5: the chosen province goes out with UserV2/SetSearchFilter and both lists reload with it. */
    @Test
    public void areaFilterReloadsFeedAndNearby() throws Exception {
        String north = member(false);
        // Sent as north, the member just registered; "any" below sets no province.
        HomeJobsTest.<Member>call("province", h -> ServerUtil_UserV2.setProfile("province", "1", h, null));
        postBodyShow("north " + north);
        String any = member(false);
        postBodyShow("any " + any);
        FHomeActivity home = homeWithoutSayHi(AppDriver.register(true));
        ListView feed = (ListView) home.findViewById(R.id.f_fragment_register_list_content);
        ListView nearby = (ListView) home.findViewById(R.id.f_fragment_nearby_list_content);
        // Before any filter, both lists show members from both areas.
        AppDriver.waitFor("all areas", () -> line(feed, "north " + north) && line(feed, "any " + any) && line(nearby, any));

        TextView filter = (TextView) home.findViewById(R.id.f_main_fragment_filter_button);
        // The filter button starts without text but still takes up width beyond its padding.
        assertTrue(filter.getText().length() == 0 && filter.getWidth() > filter.getPaddingLeft() + filter.getPaddingRight());
        filter.performClick();
        FSearchActivity search = AppDriver.startNext(FSearchActivity.class);
        search.findViewById(R.id.ce_activity_search_filter_search_area).performClick();
        // The area picker is a dialog whose content view holds the area list as its first child.
        ListView areas = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Taps the entry whose key is "North".
        for (int i = 0; i < areas.getCount(); i++)
            if (((KeyValuePair<?, ?>) areas.getItemAtPosition(i)).key.equals("North"))
                areas.performItemClick(areas.getChildAt(i), i, i);
        ((TitleBarView) search.findViewById(R.id.ce_activity_search_filter_title_bar)).getRightAreaView().performClick();
        // Confirming from the title bar must finish the search screen.
        assertTrue(search.isFinishing());
        // Hands the search screen's result to home, together with the intent that started it.
        shadowOf(home).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // With the filter applied, the button shows "N" and both lists keep only north's entries.
        AppDriver.waitFor("filtered lists", () -> filter.getText().toString().equals("N") && line(feed, "north " + north)
                && !line(feed, "any " + any) && line(nearby, north) && !line(nearby, any));
        // Tapping the filter again must pass the area already chosen to the next search screen.
        filter.performClick();
        assertEquals("North", AppDriver.nextStarted().getStringExtra("area"));
    }

    /** B6: love cards show members with body shows; like sends UserV2/HeartMove and the heart count grows. */
    @Test
    public void loveCardLikeCountsHeart() throws Exception {
        // This member posts no body show, so no love card may show her.
        String noShow = member(false);
        String her = member(false);
        postBodyShow("b6 " + her);
        FHomeActivity home = homeWithoutSayHi(AppDriver.register(true));
        long me = CEStorage.inst().getUserId();
        String password = CEStorage.inst().getPassword();
        // The second bottom tab shows the love cards.
        home.findViewById(R.id.f_bottom_select_2).performClick();
        TextView count = (TextView) home.findViewById(R.id.f_love_fragment_heart_count);
        assertEquals("0", count.getText().toString());
        View card = card(home, her);
        assertFalse(line(home.findViewById(R.id.f_vp_love_fragment_item), noShow));

        card.findViewById(R.id.f_fragment_heart_move_love_button_layout).performClick();
        AppDriver.waitFor("heart count", () -> count.getText().toString().equals("1"));
        assertTrue(line(card, home.getString(R.string.liked)));
        // The liked member's id must now be recorded in local storage.
        assertTrue(CEStorage.inst().isHeartMoveUser(Long.parseLong(her)));

        // A pull for more cards that fails (the session is lost) ends its refresh, and so does the empty page
        // after it; the pull after that tells that there are no more members.
        View cards = home.findViewById(R.id.f_vp_love_fragment_item);
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        // Sideways, because the love cards are a horizontal pager.
        pull(cards, true);
        AppDriver.waitFor("failed pull", () -> !line(cards, "Loading..."));
        HomeJobsTest.<UserV2_Login2>call("login", h -> ServerUtil_UserV2.Login2(me, password, h, null));
        // Pulls again on every poll until the no-more-data toast appears.
        AppDriver.waitFor("no more members", () -> {
            pull(cards, true);
            return home.getString(R.string.f_love_fragment_no_more_data).equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(line(cards, "Loading..."));
    }

    /** B1, B6: after a rotation the home tab's pager holds its own pages, and a love card the system restored likes. */
    @Test
    public void homeTabsAfterRotation() throws Exception {
        String her = member(false);
        postBodyShow("rotated " + her);
        // The controller is kept so that the same activity can be recreated below, as on a
        // rotation.
        ActivityController<FHomeActivity> controller = Robolectric.buildActivity(FHomeActivity.class, AppDriver.register(true)).setup();
        controller.get().findViewById(R.id.f_bottom_select_2).performClick();
        // Waits for the cards to arrive before the activity is recreated.
        card(controller.get(), her);
        FHomeActivity home = controller.recreate().get();
        Fragment main = fragment(home, MainFragment.class);
        // The main fragment added after the recreation must have a view holding the feed list.
        AppDriver.waitFor("home pages", () -> main.getView().findViewById(R.id.f_fragment_register_list_content) != null);

        // Searched again, because the card views from before the recreation belong to the old
        // activity.
        View card = card(home, her);
        card.findViewById(R.id.f_fragment_heart_move_love_button_layout).performClick();
        AppDriver.waitFor("liked", () -> line(card, home.getString(R.string.liked)));
    }

    /** B7: the heart-move list shows the liked members (VIP icon by level); swipe and delete removes one. */
    @Test
    public void heartMoveListDeletesSwipedMember() throws Exception {
        String plain = member(false);
        postBodyShow("plain " + plain);
        String vip = member(false);
        // Makes the member a VIP; the order and token strings include the member's id so that each
        // purchase is unique.
        HomeJobsTest.<Member.MemberWithNotice>call("vip", h -> ServerUtil_VipV2.IabBuyProduct("vip1_1m", "order" + vip, "test.vip1_1m." + vip, h, null));
        postBodyShow("vip " + vip);
        FHomeActivity home = homeWithoutSayHi(AppDriver.register(true));
        home.findViewById(R.id.f_bottom_select_2).performClick();
        card(home, vip).findViewById(R.id.f_fragment_heart_move_love_button_layout).performClick();
        card(home, plain).findViewById(R.id.f_fragment_heart_move_love_button_layout).performClick();
        TextView count = (TextView) home.findViewById(R.id.f_love_fragment_heart_count);
        // Waits until both likes have been counted before the list is opened.
        AppDriver.waitFor("two liked", () -> count.getText().toString().equals("2"));

        count.performClick();
        HearMoveListActivity liked = AppDriver.startNext(HearMoveListActivity.class);
        ListView list = (ListView) liked.findViewById(R.id.f_activity_heart_move_list);
        AppDriver.waitFor("liked members", () -> list.getChildCount() == 2);
        assertVipIcons(list, vip);
        View first = list.getChildAt(0);
        // The name of the first row is the id of the member who gets removed.
        String removed = ((TextView) first.findViewById(R.id.ce_inflater_activity_heart_move_user_name)).getText().toString();
        ((SwipeLayout) first).open(false);
        first.findViewById(R.id.ce_inflater_activity_heart_move_delete).performClick();
        ((AlertDialog) dialogWith(android.R.id.button1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("one left", () -> list.getChildCount() == 1);
        assertFalse(CEStorage.inst().isHeartMoveUser(Long.parseLong(removed)));
        assertVipIcons(list, vip);

        liked.finish();
        // Even with a cancelled result and no data, the count must show the one remaining like.
        shadowOf(home).receiveResult(liked.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals("1", count.getText().toString());
    }

    /** Each row of the heart-move list shows the VIP icon only for the VIP member. */
    private static void assertVipIcons(ListView list, String vip) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean isVip = ((TextView) row.findViewById(R.id.ce_inflater_activity_heart_move_user_name)).getText().toString().equals(vip);
            // The VIP level icon must be shown for the VIP's row and hidden for every other row.
            assertEquals(isVip, row.findViewById(R.id.ce_inflater_activity_heart_move_user_vip_level).isShown());
        }
    }

    /** The love card of the member with this name, once the cards have arrived. */
    private static View card(FHomeActivity home, String name) {
        // Only the pages the pager has attached as children are searched.
        ViewPager cards = ((PullToRefreshViewPager) home.findViewById(R.id.f_vp_love_fragment_item)).getRefreshableView();
        AtomicReference<View> found = new AtomicReference<>();
        AppDriver.waitFor("card of " + name, () -> {
            for (int i = 0; i < cards.getChildCount(); i++)
                if (line(cards.getChildAt(i).findViewById(R.id.f_love_fragment_profile_username), name))
                    found.set(cards.getChildAt(i));
            // A later matching child replaces an earlier one.
            return found.get() != null;
        });
        return found.get();
    }

    private static View cell(View row, int index) {
        // Cell index 0 maps to ce_user_head_icon_1, 1 to _2, and so on.
        return row.findViewById(ViewUtil.$id(row.getContext(), "ce_user_head_icon_" + (index + 1)));
    }

    /** Registers a member; the app stays logged in as them. Returns their name (their id). */
    private static String member(boolean male) {
        AppDriver.register(male);
        // The id is returned as text because list lines and cards show members by their id.
        return String.valueOf(CEStorage.inst().getUserId());
    }

    private static void secondTap(FHomeActivity home) {
        // Two taps in a row on the feed tab.
        home.findViewById(R.id.f_bottom_select_1).performClick();
        home.findViewById(R.id.f_bottom_select_1).performClick();
    }

    /** The home screen's fragment of this class: the last one added, after any the system restored. */
    private static Fragment fragment(FHomeActivity home, Class<?> cls) {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        // Searches from the end, so a fragment added after a recreation wins over one the system
        // restored.
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (cls.isInstance(fragments.get(i)))
                return fragments.get(i);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Opens home and closes the batch say-hi dialog, as a user does first. */
    private static FHomeActivity homeWithoutSayHi(Intent intent) {
        FHomeActivity home = Robolectric.buildActivity(FHomeActivity.class, intent).setup().get();
        // Waits for the say-hi dialog and closes it, leaving home free for later taps.
        dialogWith(R.id.f_include_batch_hi_alert_close_button).findViewById(R.id.f_include_batch_hi_alert_close_button).performClick();
        return home;
    }

    private static Dialog dialogWith(int id) {
        AtomicReference<Dialog> found = new AtomicReference<>();
        AppDriver.waitFor("dialog", () -> {
            // Only dialogs still showing count, and a later match replaces an earlier one.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(id) != null)
                    found.set(d);
            return found.get() != null;
        });
        return found.get();
    }

    private static int rows(ListView list) {
        // Counts adapter rows only: 13 items with 1 header and 2 footers give 10.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Whether a shown view under root has exactly this text. */
    private static boolean line(View root, String text) {
        // Matching between newlines means only a whole line can match: "north 7" does not match a
        // line "north 71", and the added leading newline lets the first line match too.
        return ("\n" + AppDriver.visibleTexts(root)).contains("\n" + text + "\n");
    }

    /** Taps the shown view under root with exactly this text; false if there is none. */
    private static boolean click(View root, String text) {
        // Buttons are TextViews too; the search is depth-first and returns what performClick
        // returns.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text))
            return root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (click(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Drags a finger down the view (or right, sideways), as a pull to refresh. */
    private static void pull(View v, boolean sideways) {
        // 400 density-independent pixels turned into screen pixels, far enough to count as a pull.
        float far = 400 * v.getResources().getDisplayMetrics().density;
        float x = sideways ? far : 10, y = sideways ? 10 : far;
        // Down at (10, 10), then a move at 100 ms and an up at 200 ms, all sent straight to the
        // view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Posts a body show with a photo as the logged-in member, through the app's upload code. */
    private static void postBodyShow(String content) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "show.jpg");
        // An 8 by 8 JPEG written to the same cache file each time, replacing the one before.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        HomeJobsTest.<List<BodyShow>>call("body show", h -> ObjectUploadUtil.UploadBodyShow(photo.getPath(), null, content, h));
    }

    /** Runs one of the app's server calls and waits for its answer. */
    @SuppressWarnings("unchecked")
    private static <T> T call(String what, Consumer<IServerRequestHandler<T>> request) {
        // Filled by the app's callback and polled by waitFor on the test thread.
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new IServerRequestHandler<T>() {
            @Override
            public void success(T data) {
                // A success with null data stores the label instead, so waitFor still sees that
                // the call has finished.
                result.set(data == null ? what : data);
            }

            @Override
            public void fail(Request r, Response response, Exception e) {
                result.set(e);
            }
        });
        AppDriver.waitFor(what, () -> result.get() != null);
        // A failure ends the test with the call's exception as the cause.
        if (result.get() instanceof Exception)
            throw new AssertionError(what, (Exception) result.get());
        return (T) result.get();
    }
}
