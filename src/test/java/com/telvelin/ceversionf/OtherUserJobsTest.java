/*
 * Exercises what one member does to another member's profile under Robolectric: viewing it,
 * greeting, inviting a recording, playing the voice intro, opening photos, loving, reporting and
 * blacklisting. Several tests register a woman, give her content through the app's server
 * wrappers, then register a man and drive his screens. call() turns each asynchronous server
 * request into a blocking one that fails the test on error. login() switches the server session
 * back to another member so received() can list what reached her. Reports are read by reflection
 * from a static list in backend.BackendServer.
 */
package com.telvelin.ceversionf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.activity.ViewPhotosActivity;
import com.telvelin.cecommon.data.BodyShow;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.data.RichMessage;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ObjectUploadUtil;
import com.telvelin.cecommon.server.ServerUtil;
import com.telvelin.cecommon.server.ServerUtil_BodyShow;
import com.telvelin.cecommon.server.ServerUtil_MessageV2;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.storage.CacheObject;
import com.telvelin.cecommon.utils.TimeUtil;
import com.telvelin.cecommon.utils.billing.IabHelper;
import com.telvelin.ceversionf.activity.BuyVipActivity;
import com.telvelin.ceversionf.activity.FChatActivity;
import com.telvelin.ceversionf.activity.FHomeActivity;
import com.telvelin.ceversionf.activity.FLoginActivity;
import com.telvelin.ceversionf.activity.FUserDetailActivity;
import com.telvelin.ceversionf.activity.FVisitorsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Jobs on other members: profile, say hi, invite, voice intro, photo viewer, love, report and blacklist. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserJobsTest {
    /**
     * The woman's about line and body show caption; both are later looked for on screen.
     */
    private static final String c_About = "I like hiking", c_Show = "At the beach";

    @Before
    public void setUp() {
        AppDriver.freshInstall();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    @Test
    public void profileFromNearbyShowsTheMemberAndLeavesAVisit() {
        String[] b = member(false);
        // These are set as the woman through the server wrappers, and call() waits for each
        // answer.
        call(h -> ServerUtil_UserV2.setProfile("description", c_About, h, null));
        call(h -> ServerUtil_UserV2.SetProfileLabel(Arrays.asList("Sporty", "Cheerful"), h, null));
        // A body show and a private photo, so her profile later lists two photos with the second
        // one locked.
        addPhotos(true);
        // She buys level 1, which the profile shows as the square level-1 VIP icon.
        buyOneMonthVip(new Intent(RuntimeEnvironment.getApplication(), BuyVipActivity.class), 1);
        // Her birthday in the app's format, compared later with the introduction line.
        String born = TimeUtil.getDashedDateMMdd(CEStorage.inst().getProfile().Birthday);
        // Registering the man returns the intent that starts his home screen.
        Intent start = AppDriver.register(true);
        long me = CEStorage.inst().getUserId();
        FHomeActivity home = Robolectric.buildActivity(FHomeActivity.class, start).setup().get();
        ((ViewPager) home.findViewById(R.id.f_vp_fragment_main)).setCurrentItem(1);
        View nearby = home.findViewById(R.id.f_fragment_nearby_list_content);
        AppDriver.waitFor("the member in the nearby list", () -> find(nearby, b[0]) != null);
        // click() climbs from the matched text to the clickable row.
        click(find(nearby, b[0]));
        FUserDetailActivity d = AppDriver.startNext(FUserDetailActivity.class);
        String texts = shown(d, c_About);
        assertTrue(texts, texts.contains("Sporty") && texts.contains("Cheerful") && texts.contains(b[0]));
        assertEquals(born, text(d, R.id.f_activity_user_detail_profile_introduction));
        assertEquals(d.getString(R.string.f_activity_user_detail_invite_recording),
                text(d, R.id.f_activity_user_detail_recording_text));
        ImageView vip = d.findViewById(R.id.f_activity_user_vip_icon);
        assertTrue(vip.isShown());
        assertEquals(R.drawable.f_vip_icon_square_1, shadowOf(vip.getDrawable()).getCreatedFromResId());
        ViewGroup photos = d.findViewById(R.id.f_activity_user_detail_photos_list);
        assertEquals(2, photos.getChildCount());
        assertEquals(View.VISIBLE, photos.getChildAt(1).findViewById(R.id.f_inflater_private_photo_lock).getVisibility());
        // Back as the woman, exactly one visitor record from the man has arrived, left when he
        // opened her profile.
        login(b);
        assertEquals(1, received(me, CoreEnums.MessageBehaviorType.Visitor).size());
    }

    @Test
    public void unknownMemberClosesTheProfile() {
        AppDriver.register(true);
        // No member has the id Long.MAX_VALUE, so the profile must finish itself.
        Activity d = profile(Long.MAX_VALUE);
        AppDriver.waitFor("the profile to close", d::isFinishing);
    }

    @Test
    public void sayHiAndInviteToRecordReachTheMember() {
        String[] b = member(false);
        AppDriver.register(true);
        long me = CEStorage.inst().getUserId();
        FUserDetailActivity d = profile(Long.parseLong(b[0]));
        shown(d, b[0]);
        View sayHi = d.findViewById(R.id.c_bottom_say_hi_button_layout);
        sayHi.performClick();
        AppDriver.waitFor("the greeting to be sent", () -> CEStorage.inst().hasSayHiToUser(Long.parseLong(b[0])));
        // Once the greeting is stored, the button's background switches to the said-hi drawable.
        AppDriver.waitFor("the button to show it", () -> shadowOf(sayHi.getBackground()).getCreatedFromResId()
                == R.drawable.f_user_detail_said_hi_background);
        // Tapping the recording text sends an invitation to record, which a toast confirms.
        d.findViewById(R.id.f_activity_user_detail_recording_text).performClick();
        AppDriver.waitFor("the invitation to be sent", () -> d.getString(
                R.string.f_activity_user_detail_invite_recording_success).equals(ShadowToast.getTextOfLatestToast()));
        login(b);
        // The greeting and the invitation both arrive as chat messages, two in all.
        assertEquals(2, received(me, CoreEnums.MessageBehaviorType.Chat).size());
    }

    @Test
    public void voiceIntroIsDownloadedOnceThenPlayedFromTheCache() throws IOException {
        member(false);
        // These bytes are uploaded as the woman's voice intro and later compared byte for byte
        // with the cached file.
        byte[] voice = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3};
        String path = file("intro.m4a", voice);
        // The upload returns her Member: Recording names the object, and Id opens her profile.
        Member b = call(h -> ObjectUploadUtil.UploadMySimpleObject(path,
                CoreEnums.CloudObjectType.Recording, h, null));
        AppDriver.register(true);
        // This is the local cache path for the object. The shadow MediaPlayer is told the file
        // there lasts 5000 ms, so playback can start.
        String cache = CacheObject.getObjectCachePath(b.Recording);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(cache))), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The profile is opened twice and the intro played each time; both times the cache must
        // hold the uploaded bytes.
        for (int i = 0; i < 2; i++) {
            FUserDetailActivity d = profile(b.Id);
            shown(d, d.getString(R.string.f_activity_user_detail_play_recording));
            d.findViewById(R.id.f_activity_user_detail_recording_view).performClick();
            shown(d, d.getString(R.string.f_activity_user_detail_pause));
            assertArrayEquals(voice, Files.readAllBytes(new File(cache).toPath()));
        }
        // ServerUtil logs "using cache [" followed by the path when it plays from the cache.
        // Exactly one such line across two plays means the first play downloaded and the second
        // used the cache.
        int fromCache = 0;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("ServerUtil"))
            if (l.msg.startsWith("using cache [" + cache))
                fromCache++;
        assertEquals(1, fromCache);
        // Taken off the window while the cached file is handed over, then while playing: put back, it plays again.
        FUserDetailActivity d = profile(b.Id);
        String play = d.getString(R.string.f_activity_user_detail_play_recording);
        View player = d.findViewById(R.id.f_activity_user_detail_recording_view);
        ViewGroup parent = (ViewGroup) player.getParent();
        // With false, the player is detached right after the tap; with true, only once pause
        // shows. Either way, after it is re-added and the looper idles, the play label must be
        // back.
        for (boolean playing : new boolean[]{false, true}) {
            shown(d, play);
            player.performClick();
            if (playing)
                shown(d, d.getString(R.string.f_activity_user_detail_pause));
            // The view is put back at its old index, so the layout stays the same.
            int at = parent.indexOfChild(player);
            parent.removeView(player);
            parent.addView(player, at);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(play, text(d, R.id.f_activity_user_detail_recording_text));
        }
        // After both passes, a tap still starts playback again.
        player.performClick();
        shown(d, d.getString(R.string.f_activity_user_detail_pause));
        // Appending "0" gives an object name that was never uploaded. Its download must fail
        // inside call() with an AssertionError and leave no cache file behind.
        String missing = b.Recording + "0";
        assertThrows(AssertionError.class, () -> call(h -> ServerUtil.downloadObject(missing, h, null)));
        assertFalse(new File(CacheObject.getObjectCachePath(missing)).exists());
    }

    @Test
    public void bodyShowOpensInTheViewerIsLovedOnceAndSaysHi() {
        String[] b = member(false);
        // Three body shows are added, each with the same caption.
        for (int i = 0; i < 3; i++)
            addPhotos(false);
        AppDriver.register(true);
        long me = CEStorage.inst().getUserId();
        FUserDetailActivity d = profile(Long.parseLong(b[0]));
        shown(d, b[0]);
        AdapterView<?> photos = d.findViewById(R.id.f_activity_user_detail_photos_list);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        ViewPhotosActivity v = AppDriver.startNext(ViewPhotosActivity.class);
        shown(v, c_Show);
        assertEquals("0", text(v, R.id.f_activity_view_photos_love_count));
        // Two taps still make the love count only 1, both on screen and on the server.
        v.findViewById(R.id.f_activity_view_photos_bodyshow_love_icon).performClick();
        v.findViewById(R.id.f_activity_view_photos_bodyshow_love_icon).performClick();
        AppDriver.waitFor("the love count", () -> "1".equals(text(v, R.id.f_activity_view_photos_love_count)));
        // Page 1 of her body show list is re-read until its first entry counts one love.
        AppDriver.waitFor("the love to be counted", () -> OtherUserJobsTest.<List<BodyShow>>call(h ->
                ServerUtil_BodyShow.BodyShowList(Long.parseLong(b[0]), 1, h, null)).get(0).LoveCount == 1);
        // Pages that scroll off are taken out of the pager.
        ViewPager pager = v.findViewById(R.id.f_activity_view_photos_view_pager);
        // Going from page 0 to 2 and back to 0 leaves the pager with two child pages.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        assertEquals(2, pager.getChildCount());
        v.findViewById(R.id.f_activity_view_photos_say_hi_icon).performClick();
        AppDriver.waitFor("the greeting to be sent", () -> CEStorage.inst().hasSayHiToUser(Long.parseLong(b[0]))
                && v.getString(R.string.say_hi_success).equals(ShadowToast.getTextOfLatestToast()));
        login(b);
        // The greeting sent from the viewer arrives as one chat message.
        assertEquals(1, received(me, CoreEnums.MessageBehaviorType.Chat).size());
    }

    @Test
    public void privatePhotosOpenOnlyForDiamondVip() {
        String[] b = member(false);
        addPhotos(true);
        AppDriver.register(true);
        AdapterView<?> photos = profile(Long.parseLong(b[0])).findViewById(R.id.f_activity_user_detail_photos_list);
        AppDriver.waitFor("the photos", () -> photos.getChildCount() == 2);
        // As a non-VIP, tapping the locked second photo starts the purchase screen with levels 2
        // and 3.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Intent buy = AppDriver.nextStarted();
        assertEquals(BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        assertArrayEquals(new int[]{2, 3}, buy.getIntArrayExtra("Levels"));
        // Buying from that intent makes him level 2, which the next opening of the profile
        // honours.
        buyOneMonthVip(buy, 2);
        AdapterView<?> unlocked = profile(Long.parseLong(b[0])).findViewById(R.id.f_activity_user_detail_photos_list);
        AppDriver.waitFor("the photos", () -> unlocked.getChildCount() == 2);
        assertEquals(View.GONE, unlocked.getChildAt(1).findViewById(R.id.f_inflater_private_photo_lock).getVisibility());
        unlocked.performItemClick(unlocked.getChildAt(1), 1, 1);
        Intent viewer = AppDriver.nextStarted();
        assertEquals(ViewPhotosActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is built as a controller so that recreate() can be used on it later.
        ActivityController<ViewPhotosActivity> c = Robolectric.buildActivity(ViewPhotosActivity.class, viewer).setup();
        ViewPhotosActivity v = c.get();
        ViewPager pager = v.findViewById(R.id.f_activity_view_photos_view_pager);
        // The viewer holds the body show and the private photo, and it opens on the tapped photo
        // at index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        shown(v, v.getString(R.string.private_photo));
        // Back on the body show, say hi shows again; a rotation keeps both pages and the one shown.
        pager.setCurrentItem(0, false);
        assertEquals(View.VISIBLE, v.findViewById(R.id.f_activity_view_photos_say_hi_icon).getVisibility());
        pager.setCurrentItem(1, false);
        // recreate() acts as a configuration change; the page count and position must survive it.
        ViewPager turned = c.recreate().get().findViewById(R.id.f_activity_view_photos_view_pager);
        assertEquals(2, turned.getAdapter().getCount());
        assertEquals(1, turned.getCurrentItem());
    }

    @Test
    public void reportAndBlacklistFromProfileViewerAndChat() throws Exception {
        // The man registers first. The woman, logged in next, views his profile and greets him, so
        // he has both a visitor and a message from her.
        String[] a = member(true);
        String[] b = member(false);
        addPhotos(false);
        call(h -> ServerUtil_UserV2.ViewProfileWithBodyShows(Long.parseLong(a[0]), h, null));
        call(h -> ServerUtil_UserV2.SayHi(Long.parseLong(a[0]), h, null));
        long other = Long.parseLong(b[0]);
        // He logs in on the login screen, which then starts his home screen.
        FLoginActivity login = Robolectric.buildActivity(FLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.f_activity_login_id)).setText(a[0]);
        ((TextView) login.findViewById(R.id.f_activity_login_password)).setText(a[1]);
        login.findViewById(R.id.ce_activity_login_login_button).performClick();
        FHomeActivity home = AppDriver.startNext(FHomeActivity.class);
        FUserDetailActivity d = profile(other);
        shown(d, b[0]);
        // The first report is sent from the menu of the profile's title bar.
        popup(d.findViewById(R.id.f_activity_user_detail_title_bar), R.id.f_popup_window_disclose);
        AdapterView<?> photos = d.findViewById(R.id.f_activity_user_detail_photos_list);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        ViewPhotosActivity v = AppDriver.startNext(ViewPhotosActivity.class);
        // The second report is sent from the viewer's menu.
        popup(v.findViewById(R.id.f_activity_view_photo_title_bar_view), R.id.f_popup_window_disclose);
        // For example, "disclose by 5 of 6 reason 1" for man 5 and woman 6; both reports must
        // produce this same entry.
        String report = "disclose by " + a[0] + " of " + other + " reason 1";
        AppDriver.waitFor("a report from each", () -> reports().stream().filter(report::equals).count() == 2);
        home.findViewById(R.id.f_bottom_select_3).performClick();
        ViewGroup messages = home.findViewById(R.id.ce_fragment_message_content_list);
        AppDriver.waitFor("the member in the message list", () -> {
            // Each check idles 5 s of looper time, so the poll can bring in her conversation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return find(messages, b[0]) != null;
        });
        // Row 0 opens the visitors screen, where she is still listed.
        messages.getChildAt(0).performClick();
        assertNotNull(find(AppDriver.startNext(FVisitorsActivity.class).getWindow().getDecorView(), b[0]));
        click(find(messages, b[0]));
        FChatActivity chat = AppDriver.startNext(FChatActivity.class);
        // Blacklisting from the chat's menu closes the chat.
        popup(chat.findViewById(R.id.ce_activity_chat_title_bar), R.id.f_popup_window_blacklist);
        assertTrue(chat.isFinishing());
        AppDriver.waitFor("the member to leave the message list", () -> find(messages, b[0]) == null);
        messages.getChildAt(0).performClick();
        FVisitorsActivity visitors = AppDriver.startNext(FVisitorsActivity.class);
        // After one idle, the visitors screen no longer shows her either.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(visitors.getWindow().getDecorView(), b[0]));
    }

    // ---- helpers

    /** Registers a member on the register screen; returns {id, password}; that member stays logged in. */
    private static String[] member(boolean male) {
        AppDriver.register(male);
        return new String[]{String.valueOf(CEStorage.inst().getUserId()), CEStorage.inst().getPassword()};
    }

    /** Logs the app's session in as another member, as the server knows the caller by its session. */
    private static void login(String[] m) {
        // Login2 is called with the stored id and password; nothing is checked on screen.
        call(h -> ServerUtil_UserV2.Login2(Long.parseLong(m[0]), m[1], h, null));
    }

    /** Buys the first one-month VIP the purchase screen offers, the store (billing stand-in) answering paid; then leaves it. */
    private static void buyOneMonthVip(Intent intent, int level) {
        ActivityController<BuyVipActivity> buy = Robolectric.buildActivity(BuyVipActivity.class, intent).setup();
        View prices = buy.get().findViewById(R.id.f_vp_vip_activity);
        // The price pager fills in asynchronously, so the test waits for a "1 month" text.
        AppDriver.waitFor("the prices", () -> find(prices, "1 month") != null);
        // The order id is tied to the buyer's user id.
        IabHelper.nextOrderIdForTest = "order-" + CEStorage.inst().getUserId();
        click(find(prices, "1 month"));
        String paid = buy.get().getString(R.string.purchase_success);
        AppDriver.waitFor("the purchase", () -> paid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(level, CEStorage.inst().getProfile().VipLevel);
        // The purchase screen is paused, stopped and destroyed before the test continues.
        buy.pause().stop().destroy();
    }

    /** As the logged-in member: a body show with a text, and (if asked) a private photo. */
    private static void addPhotos(boolean privatePhoto) {
        call(h -> ObjectUploadUtil.UploadBodyShow(photo("show.jpg"), null, c_Show, h));
        if (privatePhoto)
            call(h -> ObjectUploadUtil.UploadMySimpleObject(photo("private.jpg"),
                    CoreEnums.CloudObjectType.PrivatePhoto, h, null));
    }

    private static List<RichMessage> received(long from, CoreEnums.MessageBehaviorType type) {
        List<RichMessage> l = OtherUserJobsTest.<List<RichMessage>>call(h -> ServerUtil_MessageV2.MyReceived(0, h, null));
        // Only messages from the given member with the given behavior type are kept; for example,
        // a Visitor query drops his chats.
        l.removeIf(m -> m.UserId != from || m.BehaviorType != type.val());
        return l;
    }

    private static FUserDetailActivity profile(long id) {
        return Robolectric.buildActivity(FUserDetailActivity.class, new Intent().putExtra("MemberId", id)).setup().get();
    }

    private static String shown(Activity a, String text) {
        final String[] texts = new String[1];
        // All visible text in the window is kept, so a caller can print it when a check fails.
        AppDriver.waitFor("\"" + text + "\" on screen", () ->
                (texts[0] = AppDriver.visibleTexts(a.getWindow().getDecorView())).contains(text));
        return texts[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void popup(View titleBar, int button) {
        titleBar.findViewById(R.id.ce_title_bar_right).performClick();
        // The latest popup is the one the title bar's right button has just opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @SuppressWarnings("unchecked")
    private static List<String> reports() throws Exception {
        // Reads the static list named reports from backend.BackendServer by reflection; the class
        // must be loadable in this JVM.
        Field f = Class.forName("backend.BackendServer").getDeclaredField("reports");
        f.setAccessible(true);
        return (List<String>) f.get(null);
    }

    /** A shown TextView under root with exactly this text, or null. */
    private static TextView find(View root, String text) {
        // Matches on string equality of getText().toString(), searching depth first; the first
        // match wins.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Taps the view, as the finger reaches the nearest clickable view around it. */
    private static void click(View v) {
        // The climb goes up the parents until it finds a view with a click listener, which then
        // takes the click.
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
    }

    private static String photo(String name) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // The fill colour comes from the name's hash, so photos with different names get different
        // colours.
        bitmap.eraseColor(name.hashCode());
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f.getPath();
    }

    private static String file(String name, byte[] bytes) throws IOException {
        // The file is written under the app's external music folder, and its path is returned for
        // the upload to read.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC), name);
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    /** Calls one of the app's server wrappers and waits for its answer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T call(Consumer<IServerRequestHandler> request) {
        // answer[0] holds the data. answer[1] is true on success, the error on failure, and null
        // while the answer is still pending.
        final Object[] answer = new Object[2];
        request.accept(new IServerRequestHandler<Object>() {
            @Override
            public void success(Object data) {
                answer[0] = data;
                answer[1] = true;
            }

            @Override
            public void fail(Request r, @Nullable Response response, Exception e) {
                // A failure with no exception becomes an AssertionError that names the request.
                answer[1] = e == null ? new AssertionError("failed: " + r) : e;
            }
        });
        AppDriver.waitFor("the server's answer", () -> answer[1] != null);
        // If an error was stored, this equality fails, so any server failure fails the test.
        assertEquals("answer", true, answer[1]);
        // The cast is unchecked: the caller's T must match what the wrapper actually returns.
        return (T) answer[0];
    }
}
