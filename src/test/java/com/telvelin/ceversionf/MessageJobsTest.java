/*
 * Drives the message features end to end under Robolectric, with several registered members who
 * exchange visits, greetings, texts, emoji, photos and voice through the app's own screens. A test
 * either calls greeted(), which sets the shared home field and waits for the poll, or builds two
 * members with member() and acts as the man, who was registered last. received() then logs in as
 * the partner, waits for the poll and opens the conversation to read what arrived. Time moves
 * forward only when the main looper is idled. AppDriver.waitFor polls each condition that
 * background work must meet.
 */
package com.telvelin.ceversionf;

import static com.telvelin.cecommon.data.CoreEnums.MessageBehaviorType.Chat;
import static com.telvelin.cecommon.data.CoreEnums.MessageBehaviorType.Recommend;
import static com.telvelin.cecommon.data.CoreEnums.MessageBehaviorType.Visitor;
import static com.telvelin.ceversionf.AppDriver.nextStarted;
import static com.telvelin.ceversionf.AppDriver.startNext;
import static com.telvelin.ceversionf.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.cecommon.activity.ChatPhotoSelectorActivity;
import com.telvelin.cecommon.activity.ImagesDetailActivity;
import com.telvelin.cecommon.customview.RecordingVoiceView;
import com.telvelin.cecommon.data.ChatUserInfo;
import com.telvelin.cecommon.data.CoreEnums.MessageBehaviorType;
import com.telvelin.cecommon.data.ReplyMsgAlertInfo;
import com.telvelin.cecommon.data.RichMessage;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.storage.MessageStorage;
import com.telvelin.cecommon.utils.EmojiHandler;
import com.telvelin.cecommon.utils.billing.IabHelper;
import com.telvelin.ceversionf.activity.BuyVipActivity;
import com.telvelin.ceversionf.activity.FChatActivity;
import com.telvelin.ceversionf.activity.FHomeActivity;
import com.telvelin.ceversionf.activity.FLauncherActivity;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The message jobs D1-D9 and the top tips G1, driven from the screens a member reaches. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Only greeted() sets this, to the man's home screen after he logs in; in tests that never
     * call greeted() it stays null.
     */
    private FHomeActivity home;

    @Before
    public void setUp() {
        AppDriver.freshInstall();
    }

    @After
    public void tearDown() {
        // d9 sets this static order id, so it is cleared here and no later test sees a leftover
        // value.
        IabHelper.nextOrderIdForTest = null;
        AppDriver.settle();
    }

    @Test
    public void d2PollStoresChatsVisitorsAndRecommendsApartAndBroadcasts() {
        // One woman visits the man and greets him, so the same member appears in both the chat
        // list and the visitor list. f holds her id string and password.
        String[] f = greeted(1)[0];
        assertEquals(id(f), users(Chat).get(0).UserId);
        assertEquals(id(f), users(Visitor).get(0).UserId);
        assertTrue(users(Recommend).isEmpty());
        assertEquals("Hi, nice to meet you!", MessageStorage.inst().getChatMessages(id(f), 1, 100).get(0).Content);
        // This badge on the home screen's bottom bar counts unread chats, which is 1 here for the
        // single greeting.
        TextView badge = home.findViewById(R.id.f_bottom_select_bar_layout_message_count);
        assertTrue(badge.isShown() && badge.getText().toString().equals("1"));
        // Each broadcast becomes one line with its action and its hasRecommend extra, so a failed
        // assertion prints everything that was sent.
        String sent = "";
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            sent += i.getAction() + " " + i.getStringExtra("com.telvelin.hasRecommend") + "\n";
        // The recommend extra holds the woman's id followed by ';', for example "123;" for id 123.
        assertTrue(sent, sent.contains("haschatmessagebroadcast") && sent.contains("hasNewVisitorsIntent") && sent.contains("hasRecommend " + f[0] + ";"));
    }

    @Test
    public void d1ConversationListNewestFirstOpeningMarksRead() {
        String[][] f = greeted(2);
        // The list has three rows: the Visitors entry first, then the two conversations.
        ListView list = messageTab(home, 3);
        assertEquals("Visitors\n", AppDriver.visibleTexts(list.getChildAt(0)));
        // Newest first: the second woman to greet, f[1], takes row 1 and the first takes row 2.
        assertEquals(f[1][0], name(list.getChildAt(1)));
        assertEquals(f[0][0], name(list.getChildAt(2)));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.c_message_line_unread_dot).getVisibility());
        list.getChildAt(1).performClick();
        assertEquals(id(f[1]), started(FChatActivity.class).getLongExtra("UserId", 0));
        // The read state is checked only after 1.1 s of main-looper time, so any work the chat
        // posts with a delay has run by then.
        idleFor(1100);
        assertEquals(1, unread(Chat));
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.c_message_line_unread_dot).getVisibility());
        // The badge falls from 2 to 1, because only the first woman's conversation is still
        // unread.
        assertEquals("1", ((TextView) home.findViewById(R.id.f_bottom_select_bar_layout_message_count)).getText().toString());
        // Until the blacklist broadcast arrives, the list view may still bind each row it was told of.
        CEStorage.inst().addToBlacklist(id(f[0]));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(f[0][0], name(list.getAdapter().getView(2, null, list)));
        // Once the list receives the broadcast it listens for, it drops her row, leaving the
        // Visitors entry and one conversation.
        home.sendBroadcast(new Intent("BlacklistBroadcast"));
        waitFor("the partner hidden", () -> list.getChildCount() == 2);
    }

    @Test
    public void g1TopTipsOnTheFirstTabsOpenMessagesVisitorsAndTheRecommended() {
        String[] f = greeted(1)[0];
        // The tip is only looked for after 20 s of looper time on the first tab.
        idleFor(20000);
        View tip = topTip();
        assertEquals("You have a new message", tipText(tip));
        // Tapping the tip switches to the message tab, where the Visitors row shows, and removes
        // the overlay from the window manager.
        tip.performClick();
        waitFor("the message tab", () -> AppDriver.visibleTexts(home.getWindow().getDecorView()).contains("Visitors"));
        assertNull(topTip());
        // Back on the first tab the next tip is about the visit, and it is still shown 5 s later,
        // so it stays until tapped.
        home.findViewById(R.id.f_bottom_select_1).performClick();
        assertEquals("Someone visited your profile", tipText(topTip()));
        idleFor(5000);
        assertEquals("Someone visited your profile", tipText(topTip()));
        // tip still refers to the overlay view found first. Tapping it opens the visitors screen,
        // its text then moves on to the recommended member, and tapping again opens her profile.
        tip.performClick();
        started(FVisitorsActivity.class);
        assertEquals("Someone you might like", tipText(tip));
        tip.performClick();
        assertEquals(id(f), started(FUserDetailActivity.class).getLongExtra("MemberId", 0));
    }

    @Test
    public void d9VisitorsAreMarkedReadAndOpenOnlyForDiamondVip() {
        String[] f = greeted(1)[0];
        // Row 0 of the two-row message list is the Visitors entry.
        messageTab(home, 2).getChildAt(0).performClick();
        FVisitorsActivity visitors = startNext(FVisitorsActivity.class);
        ListView rows = visitors.findViewById(R.id.ce_activity_visitors_content_list);
        // The visitor list fills in asynchronously, so the test waits for its single row.
        waitFor("the visitor", () -> rows.getChildCount() == 1);
        assertEquals(f[0], name(rows.getChildAt(0)));
        // After 600 ms of idling, the visitor no longer counts as unread.
        idleFor(600);
        assertEquals(0, unread(Visitor));
        // As a non-VIP, tapping a visitor starts the purchase screen, which offers only levels 2
        // and 3.
        rows.getChildAt(0).performClick();
        BuyVipActivity buy = startNext(BuyVipActivity.class);
        assertArrayEquals(new int[]{2, 3}, buy.getIntent().getIntArrayExtra("Levels"));
        // The value is set before the price is tapped and is unique on each run through nanoTime;
        // tearDown clears it.
        IabHelper.nextOrderIdForTest = "GPA." + System.nanoTime();
        // Tapping the 19.99 row is expected to raise the member to VipLevel 2, as the next wait
        // requires.
        clickText(buy.getWindow().getDecorView(), "19.99");
        waitFor("Diamond VIP", () -> CEStorage.inst().getProfile().VipLevel == 2);
        // At level 2 the same row opens her profile instead of the purchase screen.
        rows.getChildAt(0).performClick();
        assertEquals(id(f), started(FUserDetailActivity.class).getLongExtra("MemberId", 0));
    }

    @Test
    public void d3TextShowsAtOnceAndReachesThePartner() {
        // After both registrations the app acts as the man, m, who then opens the chat with f.
        String[] f = member(false);
        String[] m = member(true);
        FChatActivity chat = chat(f);
        // send waits for the adapter to count one row before that row is read.
        send(chat, "Hello there", 1);
        assertEquals("Hello there", rowText(chat, 0).toString());
        // Sending the text clears the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.ce_activity_chat_text_input)).getText().toString());
        // received logs in as the woman and returns the last message the man sent her.
        assertEquals("Hello there", received(f, m).Content);
    }

    @Test
    public void d4EmojiIsSentAsItsNameAndShownAsImageOnBothSides() {
        String[] f = member(false);
        String[] m = member(true);
        FChatActivity chat = chat(f);
        // The emoji map must hold its six entries before the panel has any pages to show.
        waitFor("the emoji images", () -> EmojiHandler.getInstance().getEmojiMapAndList().emojiHashMap.size() == 6);
        chat.findViewById(R.id.ce_activity_chat_emoji_image).performClick();
        ViewPager pager = chat.findViewById(R.id.ce_activity_chat_emoji_pagers);
        waitFor("the emoji page", () -> pager.isShown() && pager.getChildCount() == 1);
        ((GridView) pager.getChildAt(0)).performItemClick(null, 1, 1);
        EditText input = chat.findViewById(R.id.ce_activity_chat_text_input);
        assertEquals("[laugh]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, 7, ImageSpan.class).length);
        // With text in the input, the right button sends; with the input empty (as in d5) it opens
        // the photo picker.
        chat.findViewById(R.id.ce_activity_right_button_layout).performClick();
        waitFor("the sent emoji", () -> rows(chat) == 1);
        assertEquals(1, rowText(chat, 0).getSpans(0, 7, ImageSpan.class).length);
        // The stored content is the plain name, and the partner's chat, started by received(),
        // shows it as an image again.
        assertEquals("[laugh]", received(f, m).Content);
        assertEquals(1, rowText(startNext(FChatActivity.class), 0).getSpans(0, 7, ImageSpan.class).length);
    }

    @Test
    public void d5PhotoIsPickedCroppedUploadedAndOpensOnThePartnersSide() throws Exception {
        String[] f = member(false);
        String[] m = member(true);
        FChatActivity chat = chat(f);
        // A JPEG is added to MediaStore first, so the selector's grid has a picture to offer.
        File picture = newPicture();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // With the input empty, the right button starts the photo picker instead of sending.
        chat.findViewById(R.id.ce_activity_right_button_layout).performClick();
        Intent pick = nextStarted();
        // Robolectric only records started intents, so the pick intent is replayed into a real
        // selector activity.
        ChatPhotoSelectorActivity selector = Robolectric.buildActivity(ChatPhotoSelectorActivity.class, pick).setup().get();
        ((GridView) ((ViewGroup) selector.findViewById(R.id.image_grid)).getChildAt(0)).performItemClick(null, 1, 1);
        // As the host: the crop screen leaves the cropped picture where it was asked to and answers OK.
        Intent crop = nextStarted();
        // The crop request points at the picked file, and its EXTRA_OUTPUT names where the result
        // must be written.
        assertEquals(Uri.fromFile(picture), crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), new File(cropped.getPath()).toPath());
        shadowOf(selector).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        assertTrue(selector.isFinishing());
        // The selector's recorded result code and intent are handed back to the chat as the answer
        // to the pick request.
        shadowOf(chat).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        waitFor("the sent photo", () -> rows(chat) == 1);
        assertTrue(row(chat, 0).findViewById(R.id.ce_chat_message_image).isShown());
        String url = received(f, m).Content;
        // Fetching the uploaded URL confirms that the server serves it as a JPEG.
        assertEquals("image/jpeg", new URL(url).openConnection().getContentType());
        // The partner's chat opens the image viewer with that same URL.
        row(startNext(FChatActivity.class), 0).findViewById(R.id.ce_chat_message_image).performClick();
        assertEquals(url, started(ImagesDetailActivity.class).getStringExtra("INTENT_IMAGE_URL_TAG"));
    }

    @Test
    public void d6VoiceIsRecordedUploadedAndPlaysOnThePartnersSide() throws Exception {
        String[] f = member(false);
        String[] m = member(true);
        FChatActivity chat = chat(f);
        // Microphone permission and mounted external storage are both set before the press-to-talk
        // button is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This switches the input over to the press-to-talk button.
        chat.findViewById(R.id.ce_activity_chat_voice_button_layout).performClick();
        View press = chat.findViewById(R.id.ce_activity_chat_press_recording_button);
        // A press released at once is rejected with the too-short toast, and no message is sent.
        touch(press, MotionEvent.ACTION_DOWN);
        touch(press, MotionEvent.ACTION_UP);
        assertEquals("Recording is too short", ShadowToast.getTextOfLatestToast());
        touch(press, MotionEvent.ACTION_DOWN);
        // The microphone's recording, which the shadow recorder does not write.
        Files.write(new File(((RecordingVoiceView) chat.findViewById(R.id.ce_activity_chat_recording_voice_view)).getRecordingPath()).toPath(), new byte[2048]);
        // Both real time (the sleep) and main-looper time pass before release, so the press lasts
        // over a second on either clock.
        Thread.sleep(1100);
        idleFor(1200);
        touch(press, MotionEvent.ACTION_UP);
        waitFor("the sent voice", () -> rows(chat) == 1);
        assertTrue(row(chat, 0).findViewById(R.id.ce_chat_message_recording_layout).isShown());
        RichMessage voice = received(f, m);
        // The uploaded recording is served as audio/mp4.
        assertEquals("audio/mp4", new URL(voice.Content).openConnection().getContentType());
        // Every source the shadow MediaPlayer opens reports a 2000 ms length, so playback can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        View player = row(startNext(FChatActivity.class), 0).findViewById(R.id.ce_chat_message_audio_player);
        player.performClick();
        ImageView icon = player.findViewById(R.id.f_auto_player_view_imageview);
        // Playback shows as a running AnimationDrawable on the player's icon.
        waitFor("playing", () -> icon.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) icon.getDrawable()).isRunning());
    }

    @Test
    public void d7HistoryListsEarlierMessagesAndTheHeadOpensTheProfile() {
        String[] f = member(false);
        member(true);
        // The message with the emoji name is sent while the emoji config is still stored in
        // preferences.
        send(chat(f), "Earlier message [laugh]", 1);
        // As on a new install, the emoji config is not cached: the chat opens before it arrives.
        RuntimeEnvironment.getApplication().getSharedPreferences("ce_app_config_data", 0).edit().remove("EmojiConfig").commit();
        // After a fresh install, the launcher goes straight to the home screen; row 1 of the
        // message list is the conversation with the woman.
        AppDriver.freshInstall();
        Robolectric.buildActivity(FLauncherActivity.class).setup();
        messageTab(startNext(FHomeActivity.class), 2).getChildAt(1).performClick();
        FChatActivity chat = startNext(FChatActivity.class);
        // The earlier message is loaded from history and reads exactly as it was sent.
        assertEquals("Earlier message [laugh]", rowText(chat, 0).toString());
        row(chat, 0).findViewById(R.id.ce_chat_message_icon).performClick();
        Intent profile = started(FUserDetailActivity.class);
        // The head icon opens the woman's profile, flagged as opened from the chat.
        assertTrue(id(f) == profile.getLongExtra("MemberId", 0) && profile.getBooleanExtra("FromChat", false));
    }

    @Test
    public void d8FreeRepliesThenTheReplyGateOpensBuyVip() {
        String[] f = member(false);
        member(true);
        FChatActivity chat = chat(f);
        View input = chat.findViewById(R.id.ce_activity_chat_vip_reply_layout);
        View locked = chat.findViewById(R.id.ce_activity_chat_non_vip_reply_layout);
        // The reply input stays visible for each of the five sends, and send() waits for the row
        // count to reach i after each one.
        for (int i = 1; i <= 5; i++) {
            assertTrue(input.isShown());
            send(chat, "Message " + i, i);
        }
        // After the fifth message the free count is 0, and the locked layout takes the input's
        // place.
        waitFor("the gate", () -> locked.isShown() && !input.isShown());
        assertEquals(0, CEStorage.inst().getReplyMsgAlertInfo().FreeMessageCount);
        // Before the alert flag is set, tapping the lock starts the purchase screen.
        locked.performClick();
        started(BuyVipActivity.class);
        // The alert turned on after the chat opened: its popup's comment item shows the store dialog.
        ReplyMsgAlertInfo alert = CEStorage.inst().getReplyMsgAlertInfo();
        alert.Alert = true;
        CEStorage.inst().setReplyMsgAlertInfo(alert);
        locked.performClick();
        // The latest popup's comment item opens the store dialog, whose title must then be shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.f_popup_window_comment).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ce_dialog_goto_comment_title).isShown());
    }

    // ---------------------------------------------------------------- helpers

    /** A man gets a visit and a greeting from each of the new women, logs in and lets the poll fetch them. */
    private String[][] greeted(int women) {
        // The man is registered first, so that each woman's visit and greeting are aimed at him.
        String[] m = member(true);
        String[][] f = new String[women][];
        // Each hiFrom registers a new woman and leaves the app logged in as her.
        for (int i = 0; i < women; i++)
            f[i] = hiFrom(m);
        // Logging back in as the man gives the home screen that the tests read through the field.
        home = login(m);
        // Unread chat partners, one per woman, for example 2 after greeted(2).
        poll(() -> unread(Chat) == women);
        return f;
    }

    /** Registers a member; returns its id and password. */
    private static String[] member(boolean male) {
        AppDriver.register(male);
        waitFor("the reply info", () -> CEStorage.inst().getReplyMsgAlertInfo().AlertTitle != null);
        // The id is returned as a decimal string, and id() parses it back to a long.
        return new String[]{CEStorage.inst().getUserId().toString(), CEStorage.inst().getPassword()};
    }

    /** A new woman opens the member's profile (a visit) and says hi there. */
    private static String[] hiFrom(String[] to) {
        String[] f = member(false);
        // The man's profile is opened by id; once its title shows his id string, the page has
        // loaded.
        FUserDetailActivity detail = Robolectric.buildActivity(FUserDetailActivity.class, new Intent().putExtra("MemberId", id(to))).setup().get();
        TextView title = detail.findViewById(R.id.f_activity_user_detail_title_bar).findViewById(R.id.ce_title_bar_center_text);
        waitFor("the profile", () -> title.getText().toString().equals(to[0]));
        detail.findViewById(R.id.c_bottom_say_hi_button_layout).performClick();
        waitFor("said hi", () -> CEStorage.inst().hasSayHiToUser(id(to)));
        return f;
    }

    private static Intent started(Class<?> screen) {
        // Checks that the next intent AppDriver reports as started is aimed at the given screen,
        // compared by class name.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static FHomeActivity login(String[] m) {
        FLoginActivity login = Robolectric.buildActivity(FLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.f_activity_login_id)).setText(m[0]);
        ((EditText) login.findViewById(R.id.f_activity_login_password)).setText(m[1]);
        login.findViewById(R.id.ce_activity_login_login_button).performClick();
        // Logging in must start the home screen, which is returned for the test to use.
        return startNext(FHomeActivity.class);
    }

    /** Lets the slow poll run once more and waits for its result. */
    private static void poll(java.util.concurrent.Callable<Boolean> condition) {
        // 21 s of main-looper time lets the poll's delayed run come due; the test then waits until
        // its result meets the condition.
        idleFor(21000);
        waitFor("the poll", condition);
    }

    /** The partner logs in, lets the poll fetch, opens the conversation with the sender; its last message. */
    private static RichMessage received(String[] partner, String[] from) {
        FHomeActivity home = login(partner);
        // The poll must store the sender's messages before the message list is read.
        poll(() -> !MessageStorage.inst().getChatMessages(id(from), 1, 100).isEmpty());
        ListView list = messageTab(home, 2);
        // Row 0 is the Visitors entry, so the sender's conversation must be row 1.
        assertEquals(from[0], name(list.getChildAt(1)));
        list.getChildAt(1).performClick();
        // Messages are read from storage after the chat opens, and the last entry of the first
        // page of up to 100 is returned.
        List<RichMessage> chat = MessageStorage.inst().getChatMessages(id(from), 1, 100);
        return chat.get(chat.size() - 1);
    }

    /** Selects the message tab; its list once it shows the given number of rows. */
    private static ListView messageTab(FHomeActivity home, int rows) {
        home.findViewById(R.id.f_bottom_select_3).performClick();
        ListView list = home.findViewById(R.id.ce_fragment_message_content_list);
        // This waits for laid-out child views, not for the adapter count.
        waitFor("the conversations", () -> list.getChildCount() == rows);
        return list;
    }

    private static FChatActivity chat(String[] with) {
        return Robolectric.buildActivity(FChatActivity.class, new Intent().putExtra("UserId", id(with))).setup().get();
    }

    private static void send(FChatActivity chat, String text, int rows) {
        ((EditText) chat.findViewById(R.id.ce_activity_chat_text_input)).setText(text);
        chat.findViewById(R.id.ce_activity_right_button_layout).performClick();
        waitFor("the sent message", () -> rows(chat) == rows);
    }

    private static int rows(FChatActivity chat) {
        // This counts adapter items, which includes rows not yet laid out; row() waits for
        // laid-out children instead.
        return ((ListView) chat.findViewById(R.id.ce_activity_chat_message_list)).getAdapter().getCount();
    }

    private static View row(FChatActivity chat, int i) {
        ListView list = chat.findViewById(R.id.ce_activity_chat_message_list);
        waitFor("row " + i, () -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    private static Spanned rowText(FChatActivity chat, int i) {
        // The message text is a Spanned, because emoji names carry ImageSpans.
        return (Spanned) ((TextView) row(chat, i).findViewById(R.id.ce_chat_message_text)).getText();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.c_message_line_username)).getText().toString();
    }

    private static List<ChatUserInfo> users(MessageBehaviorType type) {
        return MessageStorage.inst().getBehaviorUserInfos(type).list;
    }

    private static int unread(MessageBehaviorType type) {
        return MessageStorage.inst().getBehaviorUserInfos(type).unReadCount.get();
    }

    private static long id(String[] m) {
        return Long.parseLong(m[0]);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action) {
        // A single-pointer event at (0,0) with times of 0; only the action differs between calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Taps the list row that shows the text, once it is shown. */
    private static void clickText(View root, String text) {
        // The one-element array lets the lambda hand back the view it found.
        View[] found = new View[1];
        waitFor(text, () -> (found[0] = find(root, text)) != null);
        View row = found[0];
        // The climb goes from the matched text up to the row whose parent is the ListView, because
        // the row takes the click.
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        row.performClick();
    }

    private static View find(View v, String text) {
        // contentEquals compares the characters of the CharSequence, ignoring spans. Only shown
        // views match, and the first hit in depth-first order wins.
        if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The top tip bar's overlay, while it is in the window manager. */
    private static View topTip() {
        // The tip is added to the window manager, not to the activity's view tree, so it is looked
        // for among the shadow window manager's views.
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews())
            if (v.findViewById(R.id.f_top_tip_message_text) != null)
                return v;
        return null;
    }

    private static String tipText(View tip) {
        return ((TextView) tip.findViewById(R.id.f_top_tip_message_text)).getText().toString();
    }

    /** A photo the camera app has just saved: listed by MediaStore, the JPEG at its path. */
    private static File newPicture() throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.jpg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The file path is taken from the DATA column of the row that was just inserted; the JPEG
        // is then written there after its folder is created.
        Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File picture = new File(c.getString(0));
        c.close();
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 800×600 bitmap compressed at quality 90 gives a real JPEG file.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }
}
