/*
 * Robolectric tests that drive the home screen's profile tab the way a member would, with
 * AppDriver supplying a fresh install, registration and waits for server answers. Each test
 * registers, opens the tab through openTab, then walks through dialogs and the screens that clicks
 * start. Results of finished screens are handed back by hand through the shadows' receiveResult.
 * The fields home and edit are set by openTab and editProfile, so helpers such as rate and
 * leaveEditor only work after those have run. Assertions read both the views and the member stored
 * in CEStorage.
 */
package com.telvelin.ceversionf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.activity.CELabelActivity;
import com.telvelin.cecommon.activity.CERecordingActivity;
import com.telvelin.cecommon.activity.CEUploadHeadActivity;
import com.telvelin.cecommon.activity.SelectBodyShowActivity;
import com.telvelin.cecommon.activity.SelectPrivatePhotosActivity;
import com.telvelin.cecommon.activity.ViewPhotosActivity;
import com.telvelin.cecommon.customview.NumberPickerEditText;
import com.telvelin.cecommon.customview.RecordingVoiceView;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ObjectUploadUtil;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.ProfileUtil;
import com.telvelin.cecommon.utils.TimeUtil;
import com.telvelin.ceversionf.activity.EditBodyShowActivity;
import com.telvelin.ceversionf.activity.FEditMyProfileActivity;
import com.telvelin.ceversionf.activity.FHomeActivity;
import com.telvelin.ceversionf.activity.FLauncherActivity;
import com.telvelin.ceversionf.activity.IntroductionActivity;
import com.telvelin.ceversionf.activity.MyBodyShowActivity;
import com.telvelin.ceversionf.activity.MyPrivatePhotosActivity;
import com.telvelin.ceversionf.util.ProfileInterceptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/** Issue 9: the my-profile jobs E1-E11, each from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * The Robolectric application, used for the cache directory, the content resolver and granting
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by every openTab call, so it always holds the most recently built home screen; rate and
     * the tests read it.
     */
    private FHomeActivity home;
    /**
     * Set only by editProfile; leaveEditor drives this controller through pause, stop and destroy.
     */
    private ActivityController<FEditMyProfileActivity> edit;

    @Before
    public void setUp() {
        AppDriver.freshInstall();
        // Granted after the fresh install so the image picker and the recording screens used by
        // several tests run with both permissions already held.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.RECORD_AUDIO");
    }

    /** The app's requests still running would answer into the next test: they are let finish. */
    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /** Opens home and selects the profile tab; the completion prompt is cancelled unless kept. */
    private FHomeActivity openTab(Intent homeIntent, boolean keepPrompt) {
        // setup() runs the activity through create, start and resume so its views exist before the
        // tab button is clicked.
        home = Robolectric.buildActivity(FHomeActivity.class, homeIntent).setup().get();
        home.findViewById(R.id.f_bottom_select_4).performClick();
        // The prompt is shown from posted work, so the looper must run before getLatestDialog can
        // see it.
        idle();
        // With keepPrompt true the first completion dialog stays open for the test to answer.
        if (!keepPrompt)
            ShadowDialog.getLatestDialog().findViewById(R.id.f_include_intercept_selects_profile_cancel).performClick();
        return home;
    }

    private FHomeActivity tab() {
        // A registered member whose completion prompt is cancelled, the starting point for most
        // tests.
        return openTab(AppDriver.register(true), false);
    }

    private static void idle() {
        // Runs every main-looper task that is due now without moving the looper's clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String screen(Activity a) {
        // Idles first so pending view updates are part of the text that is read.
        idle();
        return AppDriver.visibleTexts(a.getWindow().getDecorView());
    }

    /** The number of thumbnails in one of the tab's strips. */
    private static int items(Activity a, int id) {
        // The strip's first child is the container of the thumbnails, so its child count is the
        // number shown; one uploaded body show gives 1.
        return ((ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0)).getChildCount();
    }

    private static <T extends Activity> T open(View v, Class<T> cls) {
        v.performClick();
        // The click must have started an activity of class cls for AppDriver.startNext to return
        // it.
        return AppDriver.startNext(cls);
    }

    /** The finished screen's result reaches the screen that started it. */
    private static void answer(Activity host, Activity done) {
        // receiveResult finds the request code under which host started done's intent, so host
        // must have started it for a result; onActivityResult then gets done's code and data.
        shadowOf(host).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void back(Activity host, Activity done) {
        // Finishing first, as the back key would, fixes whatever result done has set before it is
        // delivered.
        done.finish();
        answer(host, done);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A photo as the camera would have left it. */
    private File jpeg(String name) throws Exception {
        // Files with the same name are overwritten in the cache directory.
        File f = new File(app.getCacheDir(), name);
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        // The single coloured pixel sits at x equal to the name's length, so different names give
        // different images; "me.jpg" puts it at x 6, "secret.jpg" at x 10, and names must stay
        // under 32 characters to fit the width.
        img.setRGB(name.length(), 3, 0xff8000);
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** The picture is in the device's MediaStore; the user taps it and the crop screen answers with its file. */
    private <T extends Activity> T pickAndCrop(Class<T> picker, String name) throws Exception {
        File picture = jpeg(name);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // The row is placed under Pictures so it is listed by the picker's image query.
        Uri u = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        // The DATA column gives the file path MediaStore assigned to the new row; the photo is
        // copied there so the row has real bytes behind it.
        try (Cursor c = app.getContentResolver().query(u, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The inserted row is the cursor's only row, so one moveToNext reaches it.
            c.moveToNext();
            File stored = new File(c.getString(0));
            stored.getParentFile().mkdirs();
            // No replace option, so this throws if a file already exists at the stored path.
            Files.copy(picture.toPath(), stored.toPath());
        }
        // The picker must already have been started by the click made before this call.
        T a = AppDriver.startNext(picker);
        // The id names a container whose first child is the grid of pictures.
        GridView grid = (GridView) ((ViewGroup) a.findViewById(R.id.image_grid)).getChildAt(0);
        // Position 1 is tapped rather than position 0; the item view is built from the adapter and
        // passed with id 1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The tap must start the crop screen of the crop library, checked by its class name.
        Intent crop = AppDriver.nextStarted();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the output uri the picker chose, replacing what is there, as a
        // finished crop would leave it.
        Files.copy(picture.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The crop screen's answer is OK with the same output uri.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        return a;
    }

    /** Runs one of the app's upload calls as the logged-in member, as from another device. */
    @SuppressWarnings("rawtypes")
    private static void asMember(Consumer<IServerRequestHandler> call) {
        // 0 while the call runs, 1 after success, 2 after failure.
        AtomicInteger done = new AtomicInteger();
        call.accept(new IServerRequestHandler<Object>() {
            @Override
            public void success(Object data) {
                done.set(1);
            }

            @Override
            public void fail(Request request, Response response, Exception e) {
                done.set(2);
            }
        });
        // Polls until either callback has run.
        AppDriver.waitFor("the upload", () -> done.get() != 0);
        // A failed upload leaves 2 here, so the test stops at this point.
        assertEquals(1, done.get());
    }

    /** Holds the button a little over a second; the file is what the microphone would have written. */
    private static void holdToRecord(View button, Supplier<File> file) throws Exception {
        // Press at (5, 5) with event time 0 starts the hold.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The supplier is called only after the press, then a few bytes of text are written to the
        // file it gives.
        Files.write(file.get().toPath(), "voice".getBytes("UTF-8"));
        // Both the real clock (1100 ms) and the main looper's clock (1200 ms) pass one second
        // before the release.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // Release at event time 1200, matching the looper time advanced above.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The image view shows the bitmap loaded from url. */
    private static void assertShows(View view, String url) {
        AppDriver.waitFor("the image " + url, () -> {
            // The view's RoundedDrawable must wrap the very bitmap held in the memory cache for
            // this url, compared by identity; a drawable of another class throws
            // ClassCastException.
            List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
            return !cached.isEmpty() && ((RoundedDrawable) ((ImageView) view).getDrawable()).getSourceBitmap() == cached.get(0);
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void profileTabShowsTheMemberAndHisAlbums() throws Exception {
        Intent homeIntent = AppDriver.register(true);
        // Read before the second fresh install, which the rest of the test compares against.
        long id = CEStorage.inst().getUserId();
        String head = jpeg("head.jpg").getPath(), show = jpeg("show.jpg").getPath(), secret = jpeg("secret.jpg").getPath();
        // The three objects are uploaded for the member before any screen is opened, so the tab
        // has to load them from the server.
        asMember(h -> ObjectUploadUtil.UploadMySimpleObject(head, CoreEnums.CloudObjectType.HeadPhoto, h, null));
        asMember(h -> ObjectUploadUtil.UploadBodyShow(show, null, "At the sea", h));
        asMember(h -> ObjectUploadUtil.UploadMySimpleObject(secret, CoreEnums.CloudObjectType.PrivatePhoto, h, null));

        // After a second fresh install the launcher runs and its next started intent opens home,
        // so the profile comes only from the server.
        AppDriver.freshInstall();
        Robolectric.buildActivity(FLauncherActivity.class).setup();
        openTab(AppDriver.nextStarted(), false);
        // The strips fill after the server answers, so both counts are polled instead of read
        // once.
        AppDriver.waitFor("both strips", () -> items(home, R.id.f_fragment_my_profile_bodyshows_list) == 1
                && items(home, R.id.f_fragment_my_profile_private_photo_list) == 1);
        // With no name set, the name line shows the member id.
        assertEquals(String.valueOf(id), text(home, R.id.f_fragment_my_profile_user_name));
        assertEquals("ID: " + id, text(home, R.id.f_fragment_my_profile_id_text));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.f_fragment_my_profile_vip_icon).getVisibility());
        // The uploaded photos alone leave completeness at 0%.
        assertEquals("Profile completeness: 0%", rate());
        assertEquals("Body shows (1)", text(home, R.id.f_fragment_my_profile_bodyshows_count_text));
        assertEquals("Private photos (1)", text(home, R.id.f_fragment_my_profile_private_photo_count_text));
        assertShows(home.findViewById(R.id.f_fragment_my_profile_head_icon), CEStorage.inst().getProfile().IconUrl);
    }

    @Test
    public void completionPromptsSaveEachField() {
        openTab(AppDriver.register(true), true);
        Dialog income = ShadowDialog.getLatestDialog();
        NumberPicker wheel = income.findViewById(R.id.f_include_intercept_select_wheel_view);
        // The income wheel starts at row 2; turning it to row 4 and confirming raises completeness
        // to 10%.
        assertEquals(2, wheel.getValue());
        wheel.setValue(4);
        income.findViewById(R.id.f_include_intercept_select_weight_confirm_button).performClick();
        AppDriver.waitFor("the income", () -> rate().equals("Profile completeness: 10%"));
        // The stored income is the key of choice 4.
        assertEquals(ProfileUtil.getIncomeChoiceList().get(4).key, CEStorage.inst().getProfile().Income);
        // Height, education and work are skipped.
        for (int skipped = 0; skipped < 3; skipped++)
            ShadowDialog.getLatestDialog().findViewById(R.id.f_include_intercept_profile_skip_button).performClick();
        // After income and three skipped prompts the next dialog asks for the nickname.
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.f_include_intercept_nickname_edit_text)).setText("Anna");
        nickname.findViewById(R.id.f_include_intercept_introduction_confirm_button).performClick();
        // The head photo prompt that follows the nickname is cancelled.
        ShadowDialog.getLatestDialog().findViewById(R.id.f_include_intercept_upload_head_icon_cancel).performClick();
        // Income and nickname together give 20%.
        AppDriver.waitFor("the nickname", () -> rate().equals("Profile completeness: 20%"));
        assertEquals("Anna", CEStorage.inst().getProfile().Name);
        // A skipped field is stored as an empty string.
        assertEquals("", CEStorage.inst().getProfile().Education);
        // The tab selected again asks first for the skipped height.
        home.findViewById(R.id.f_bottom_select_1).performClick();
        home.findViewById(R.id.f_bottom_select_4).performClick();
        idle();
        Dialog height = ShadowDialog.getLatestDialog();
        wheel = height.findViewById(R.id.f_include_intercept_select_wheel_view);
        // The height wheel starts on the row shown as "159".
        assertEquals("159", wheel.getDisplayedValues()[wheel.getValue()]);
        wheel.setValue(70);
        height.findViewById(R.id.f_include_intercept_select_height_confirm_button).performClick();
        // Row 70 must give a stored height of 180, and the third field raises completeness to 25%.
        AppDriver.waitFor("the height", () -> CEStorage.inst().getProfile().Height == 180
                && rate().equals("Profile completeness: 25%"));
    }

    private String rate() {
        // Reads the completeness line of the current home screen.
        return text(home, R.id.f_fragment_my_profile_profile_ration);
    }

    @Test
    public void headPhotoIsPickedCroppedUploadedAndShown() throws Exception {
        // Tapping the head icon starts the upload screen that pickAndCrop then drives.
        tab().findViewById(R.id.f_fragment_my_profile_head_icon).performClick();
        CEUploadHeadActivity upload = pickAndCrop(CEUploadHeadActivity.class, "me.jpg");
        AppDriver.waitFor("the upload", upload::isFinishing);
        // The upload screen finishes with result code 10, which answer passes on to the tab.
        assertEquals(10, shadowOf(upload).getResultCode());
        String url = CEStorage.inst().getProfile().IconUrl;
        // Uploaded objects have urls containing "/Object/", which this and later tests check for.
        assertTrue(url.contains("/Object/"));
        answer(home, upload);
        assertShows(home.findViewById(R.id.f_fragment_my_profile_head_icon), url);
    }

    /** The tab's "edit profile" line opens the two-page editor. */
    private FEditMyProfileActivity editProfile() {
        tab().findViewById(R.id.f_fragment_edit_profile).performClick();
        // Built from the intent directly rather than with startNext, so the controller is kept for
        // leaveEditor to destroy.
        edit = Robolectric.buildActivity(FEditMyProfileActivity.class, AppDriver.nextStarted()).setup();
        return edit.get();
    }

    /** Back from the editor: the tab gets the result, then the editor is destroyed. */
    private void leaveEditor() {
        back(home, edit.get());
        // The result reaches the tab before the editor's lifecycle ends, so the tab is updated
        // first.
        edit.pause().stop().destroy();
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first search in child order that stops as soon as v itself matches; a leaf view
        // that does not match ends the loop at once.
        for (int i = 0; !cls.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null)
                return found;
        }
        // Returns v when it matches, otherwise null, after the first match found below v has
        // already been returned.
        return cls.isInstance(v) ? cls.cast(v) : null;
    }

    /** Taps a picker field, turns its wheel to the row and confirms. */
    private static void pick(View field, int row) {
        // The field is tapped by a down and up touch pair at (5, 5), 10 ms apart.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // The dialog's first NumberPicker found depth-first is the wheel that is turned.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).setValue(row);
        confirm();
    }

    @Test
    public void editedFieldsAreSentWhenTheEditorCloses() {
        FEditMyProfileActivity editor = editProfile();
        ((EditText) editor.findViewById(R.id.f_include_intercept_input_nickname)).setText("Bob");
        editor.findViewById(R.id.f_include_intercept_input_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 4, 17);
        confirm();
        assertEquals("1990-05-17", text(editor, R.id.f_include_intercept_input_birthday));
        pick(editor.findViewById(R.id.f_include_intercept_select_income), 2);
        // The field shows the key of choice 2, while the saved member holds its value.
        assertEquals(ProfileUtil.getIncomeChoiceList().get(2).key, text(editor, R.id.f_include_intercept_select_income));
        // Nothing is sent until the editor is left, so the wait comes after leaveEditor.
        leaveEditor();
        AppDriver.waitFor("the saved profile", () -> "Bob".equals(CEStorage.inst().getProfile().Name));
        Member m = CEStorage.inst().getProfile();
        assertEquals("1990-05-17", TimeUtil.getDashedDate(m.Birthday));
        assertEquals(ProfileUtil.getIncomeChoiceList().get(2).value, m.Income);
    }

    @Test
    public void introductionIsSavedAndShownOnReturn() {
        FEditMyProfileActivity editor = editProfile();
        IntroductionActivity intro = open(editor.findViewById(R.id.f_fragment_edit_personal_input_introduction_button), IntroductionActivity.class);
        ((EditText) intro.findViewById(R.id.f_include_intercept_introduction_edit_text)).setText("I like hiking.");
        intro.findViewById(R.id.f_include_intercept_introduction_confirm_button).performClick();
        // The introduction screen finishes only after the save succeeds.
        AppDriver.waitFor("the saved introduction", intro::isFinishing);
        assertEquals("I like hiking.", CEStorage.inst().getProfile().Description);
        answer(editor, intro);
        assertEquals("I like hiking.", text(editor, R.id.f_fragment_edit_personal_input_introduction_button));
        leaveEditor();
        // A description alone gives completeness 10%.
        assertEquals("Profile completeness: 10%", rate());
    }

    @Test
    public void voiceIntroIsRecordedPlayedAndSaved() throws Exception {
        FEditMyProfileActivity editor = editProfile();
        CERecordingActivity rec = open(editor.findViewById(R.id.f_fragment_edit_personal_profile_to_recording_area), CERecordingActivity.class);
        // The recording screen writes its clip to "introduction" in the cache directory, so the
        // test writes the file there.
        File clip = new File(rec.getCacheDir(), "introduction");
        holdToRecord(rec.findViewById(R.id.f_recording_press_to_recording), () -> clip);
        // After a hold of over a second the play and pause controls are shown.
        assertEquals(View.VISIBLE, rec.findViewById(R.id.f_activity_recording_play_pause_layout).getVisibility());

        // Registers a clip of 1200 ms with no preparation delay, so the player can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec, Uri.fromFile(clip)), new ShadowMediaPlayer.MediaInfo(1200, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures each MediaPlayer created, so the player used for playback can be checked later.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        rec.findViewById(R.id.f_recording_play_pause).performClick();
        assertTrue(player[0].isPlaying());
        // Recording again releases the player of the clip that was played.
        rec.findViewById(R.id.f_recording_reset_button).performClick();
        holdToRecord(rec.findViewById(R.id.f_recording_press_to_recording), () -> clip);
        // The old player must reach END, the state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

        rec.findViewById(R.id.f_recording_confirm_button).performClick();
        assertTrue(rec.isFinishing());
        answer(editor, rec);
        // The upload finishes asynchronously; both the stored url and the editor's recording icon
        // are polled.
        AppDriver.waitFor("the saved recording", () -> CEStorage.inst().getProfile().Recording.contains("/Object/")
                && editor.findViewById(R.id.f_fragment_edit_personal_profile_to_recording_icon).getVisibility() == View.VISIBLE);
    }

    /** Screens left before their answers come: the answers are stored, no failure is shown or thrown. */
    @Test
    public void answersAfterTheScreenIsLeftAreKeptQuietly() throws Exception {
        FEditMyProfileActivity editor = editProfile();
        CERecordingActivity rec = open(editor.findViewById(R.id.f_fragment_edit_personal_profile_to_recording_area), CERecordingActivity.class);
        File clip = new File(rec.getCacheDir(), "introduction");
        holdToRecord(rec.findViewById(R.id.f_recording_press_to_recording), () -> clip);
        rec.findViewById(R.id.f_recording_confirm_button).performClick();
        // From here to release, the test leaves every screen involved before the app's answers
        // arrive.
        AppDriver.hold();
        answer(editor, rec);
        leaveEditor();
        // A second home screen from the same intent selects the profile tab and is destroyed, all
        // while answers are held.
        ActivityController<FHomeActivity> again = Robolectric.buildActivity(FHomeActivity.class, home.getIntent()).setup();
        again.get().findViewById(R.id.f_bottom_select_4).performClick();
        idle();
        again.pause().stop().destroy();
        AppDriver.release();
        // The recording is still saved to the profile though no screen waited for it.
        assertTrue(CEStorage.inst().getProfile().Recording.contains("/Object/"));
        // The latest toast must not be the upload failure text.
        assertNotEquals(app.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("ServerUtil"))
            assertFalse(log.msg, log.msg.contains("MyProfileFragment"));
    }

    @Test
    public void atMostSixLabelsAreChosenAndSaved() {
        FEditMyProfileActivity editor = editProfile();
        CELabelActivity labels = open(editor.findViewById(R.id.f_include_intercept_select_label_area), CELabelActivity.class);
        idle();
        GridView grid = labels.findViewById(R.id.f_include_intercept_label_character_list);
        // Seven labels are tapped; the seventh is refused with the toast checked below.
        for (int i = 0; i < 7; i++)
            grid.performItemClick(grid.getChildAt(i), i, i);
        assertEquals(labels.getString(R.string.select_label_count_most), ShadowToast.getTextOfLatestToast());
        labels.findViewById(R.id.f_include_intercept_label_confirm_button).performClick();
        List<String> chosen = shadowOf(labels).getResultIntent().getStringArrayListExtra("label");
        // The result holds only the first six choices.
        assertEquals(6, chosen.size());
        answer(editor, labels);
        AppDriver.waitFor("the saved labels", () -> CEStorage.inst().getProfile().Labels.length == 6);
        // The profile keeps the labels in the order they were chosen.
        assertEquals(chosen, Arrays.asList(CEStorage.inst().getProfile().Labels));
        GridView shown = editor.findViewById(R.id.f_include_intercept_select_label_list);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(6, shown.getAdapter().getCount());
    }

    @Test
    public void partnerCriteriaAreKeptAndShownAgain() {
        FEditMyProfileActivity editor = editProfile();
        ((ViewPager) editor.findViewById(R.id.f_activity_edit_profile_pagers)).setCurrentItem(1);
        idle();
        ViewGroup lines = editor.findViewById(R.id.f_fragment_choose_lover_condition_lines_layout);
        // The fourth line (index 3) of the criteria holds the income picker.
        TextView income = find(lines.getChildAt(3), NumberPickerEditText.class);
        pick(income, 3);
        String chosen = income.getText().toString();
        leaveEditor();
        // Criteria are stored under "income" as the text shown in the field.
        assertEquals(chosen, CEStorage.inst().getChooseLoverCondition().get("income"));

        // Opened again from the tab, the editor must show the same text on that line.
        FEditMyProfileActivity again = open(home.findViewById(R.id.f_fragment_edit_profile), FEditMyProfileActivity.class);
        lines = again.findViewById(R.id.f_fragment_choose_lover_condition_lines_layout);
        assertEquals(chosen, find(lines.getChildAt(3), NumberPickerEditText.class).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myBodyShowsAreListedViewedAndDeleted() throws Exception {
        Intent homeIntent = AppDriver.register(true);
        String photo = jpeg("beach.jpg").getPath();
        // Uploaded before the tab opens, so the tab shows it from the server.
        asMember(h -> ObjectUploadUtil.UploadBodyShow(photo, null, "At the beach", h));
        openTab(homeIntent, false);
        AppDriver.waitFor("the strip", () -> items(home, R.id.f_fragment_my_profile_bodyshows_list) == 1);
        MyBodyShowActivity shows = open(home.findViewById(R.id.f_fragment_my_profile_bodyshows_line), MyBodyShowActivity.class);
        AppDriver.waitFor("the list", () -> screen(shows).contains("At the beach"));

        ViewPhotosActivity viewer = open(shows.findViewById(R.id.ce_inflater_my_body_show_photo), ViewPhotosActivity.class);
        // The viewer is given the member's own id as "userId".
        assertEquals((long) CEStorage.inst().getUserId(), viewer.getIntent().getLongExtra("userId", 0));
        assertTrue(screen(viewer).contains("At the beach"));

        // Deleting needs the confirmation dialog, after which the row disappears.
        shows.findViewById(R.id.ce_inflater_my_body_show_delete_button).performClick();
        confirm();
        AppDriver.waitFor("the deleted row", () -> !screen(shows).contains("At the beach"));
        // Back on the tab, the strip and its count must drop to zero.
        back(home, shows);
        AppDriver.waitFor("the refreshed tab", () -> items(home, R.id.f_fragment_my_profile_bodyshows_list) == 0
                && text(home, R.id.f_fragment_my_profile_bodyshows_count_text).equals("Body shows (0)"));
    }

    @Test
    public void bodyShowIsPostedWithPhotoTextAndVoice() throws Exception {
        tab();
        MyBodyShowActivity shows = open(home.findViewById(R.id.f_fragment_my_profile_bodyshows_line), MyBodyShowActivity.class);
        // The title bar's right area opens the body show editor.
        EditBodyShowActivity edit = open(((TitleBarView) shows.findViewById(R.id.ce_activity_my_body_show_title_bar)).getRightAreaView(),
                EditBodyShowActivity.class);
        edit.findViewById(R.id.ce_activity_edit_body_show_photo).performClick();
        // The picker's crop result is handed to the editor that started it.
        answer(edit, pickAndCrop(SelectBodyShowActivity.class, "dance.jpg"));
        ((EditText) edit.findViewById(R.id.ce_activity_edit_body_show_content)).setText("Dancing tonight");
        RecordingVoiceView voice = edit.findViewById(R.id.ce_activity_edit_body_show_recording_voice_view);
        // The voice view gives the path the recording is written to.
        holdToRecord(edit.findViewById(R.id.ce_activity_edit_body_show_press_recording), () -> new File(voice.getRecordingPath()));
        assertEquals(View.VISIBLE, voice.getVisibility());

        ((TitleBarView) edit.findViewById(R.id.ce_activity_edit_body_show_title_bar)).getRightAreaView().performClick();
        AppDriver.waitFor("the published body show", edit::isFinishing);
        answer(shows, edit);
        AppDriver.waitFor("the list", () -> screen(shows).contains("Dancing tonight"));
        // A body show with voice shows its player area in the list.
        assertEquals(View.VISIBLE, shows.findViewById(R.id.ce_inflater_my_body_show_recording_player_area).getVisibility());
        back(home, shows);
        AppDriver.waitFor("the refreshed tab", () -> items(home, R.id.f_fragment_my_profile_bodyshows_list) == 1
                && text(home, R.id.f_fragment_my_profile_bodyshows_count_text).equals("Body shows (1)"));
    }

    @Test
    public void privatePhotosAreAddedViewedAndDeleted() throws Exception {
        tab();
        MyPrivatePhotosActivity photos = open(home.findViewById(R.id.f_fragment_my_profile_private_photo_line), MyPrivatePhotosActivity.class);
        photos.findViewById(R.id.ce_activity_my_private_photos_add).performClick();
        SelectPrivatePhotosActivity picker = pickAndCrop(SelectPrivatePhotosActivity.class, "secret.jpg");
        // The picker finishes once the photo is uploaded.
        AppDriver.waitFor("the upload", picker::isFinishing);
        answer(photos, picker);
        GridView grid = photos.findViewById(R.id.ce_activity_my_private_photos_grid);
        AppDriver.waitFor("the grid", () -> grid.getChildCount() == 1);
        // Long-pressing a photo is handled and shows a dialog, which is dismissed unused.
        assertTrue(grid.getChildAt(0).findViewById(R.id.f_inflater_my_body_show_photo).performLongClick());
        ShadowDialog.getLatestDialog().dismiss();

        ViewPhotosActivity viewer = open(grid.getChildAt(0).findViewById(R.id.f_inflater_my_body_show_photo), ViewPhotosActivity.class);
        assertTrue(screen(viewer).contains(viewer.getString(R.string.private_photo)));
        // In the viewer this icon, followed by confirming, deletes the private photo and is then
        // hidden.
        viewer.findViewById(R.id.f_activity_view_photos_say_hi_icon).performClick();
        confirm();
        AppDriver.waitFor("the deleted photo", () -> viewer.findViewById(R.id.f_activity_view_photos_say_hi_icon).getVisibility() == View.INVISIBLE);
        back(photos, viewer);
        // Back in the list the grid's adapter must be empty.
        AppDriver.waitFor("the emptied grid", () -> grid.getAdapter().getCount() == 0);
    }
}
