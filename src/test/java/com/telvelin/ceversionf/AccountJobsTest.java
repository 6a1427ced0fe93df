/*
 * Robolectric tests that drive the account flows through the real screens: launching with a stored
 * account, registering only after the terms are accepted, the terms page, logging in by id and
 * password, logging out, and changing the password. Every test starts from AppDriver.freshInstall
 * and ends with AppDriver.settle. The helpers click from home to settings, type into fields, find
 * a view by its exact text and wait for the loading dialog to close. Each test checks the
 * activities started, the toasts and dialogs shown, and what CEStorage holds afterwards.
 */
package com.telvelin.ceversionf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.activity.TermActivity;
import com.telvelin.cecommon.customview.WheelView;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.ceversionf.activity.FHomeActivity;
import com.telvelin.ceversionf.activity.FLauncherActivity;
import com.telvelin.ceversionf.activity.FLoginActivity;
import com.telvelin.ceversionf.activity.FModifyPasswordActivity;
import com.telvelin.ceversionf.activity.FSettingActivity;
import com.telvelin.ceversionf.activity.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** Issue 5: the account jobs A1-A6, each from the screen its user reaches. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Before
    public void setUp() {
        AppDriver.freshInstall();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /** The app's process starts anew: singletons are made again, stored files stay. */
    private static void restart() {
        AppDriver.freshInstall();
    }

    /**
     * The intent returned by AppDriver.register(true) becomes the home screen's start intent, so
     * the new account exists before home loads.
     */
    private static FHomeActivity registerAndOpenHome() {
        return Robolectric.buildActivity(FHomeActivity.class, AppDriver.register(true)).setup().get();
    }

    private static FSettingActivity openSettings(FHomeActivity home) {
        // The fourth bottom tab shows the profile page, whose setting line starts
        // FSettingActivity; startNext then builds that started screen.
        home.findViewById(R.id.f_bottom_select_4).performClick();
        home.findViewById(R.id.f_fragment_my_profile_setting_line).performClick();
        return AppDriver.startNext(FSettingActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Searches depth first and returns the first TextView, buttons included, whose text equals the
     * given text exactly, or null if no view matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        // The instanceof check sits in the loop condition, so a view that is not a group ends the
        // loop before any cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void waitForLoadingDialog() {
        // The dialog is taken before waiting, so the wait watches this loading dialog even if
        // another dialog opens later.
        final Dialog loading = ShadowDialog.getLatestDialog();
        AppDriver.waitFor("the server's answer", () -> !loading.isShowing());
    }

    @Test
    public void startWithStoredAccountLogsInOrFallsBackToLogin() {
        // After the restart the launcher must log in with the stored account and open home with
        // the ShowBatchAlertSayHi extra set.
        AppDriver.register(false);
        long id = CEStorage.inst().getUserId();
        restart();
        FLauncherActivity launcher = Robolectric.buildActivity(FLauncherActivity.class).setup().get();
        FHomeActivity home = AppDriver.startNext(FHomeActivity.class);
        assertTrue(home.getIntent().getBooleanExtra("ShowBatchAlertSayHi", false));
        assertTrue(home.getIsShowBatchAlertSayHi());
        assertEquals(id, CEStorage.inst().getProfile().Id);
        AppDriver.waitFor("the launcher screen to finish", launcher::isFinishing);

        // The stored password no longer matches, so the launcher's login fails and it falls back
        // to the login screen with FromExit set.
        CEStorage.inst().setPassword("not-the-password");
        restart();
        Robolectric.buildActivity(FLauncherActivity.class).setup();
        FLoginActivity login = AppDriver.startNext(FLoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("FromExit", false));
    }

    @Test
    public void registerStoresAccountOnlyWithTermsAccepted() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With the terms box unchecked, the click gives only a toast: no dialog, no started screen
        // and no stored user id.
        register.findViewById(R.id.activity_register_female).performClick();
        assertEquals(register.getString(R.string.f_toast_accept_protocol), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(CEStorage.inst().getUserId());

        // Idling for one second lets the wheel lay out its rows, so the first row's height is
        // known.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        WheelView ages = register.findViewById(R.id.register_wheelview_age_selector);
        int row = ((ViewGroup) ages.getChildAt(0)).getChildAt(0).getHeight();
        ages.scrollTo(0, (30 - 18) * row);
        ((CheckBox) register.findViewById(R.id.f_cb_register_activity_accept_protocol)).setChecked(true);
        register.findViewById(R.id.activity_register_female).performClick();
        Intent home = AppDriver.nextStarted();
        assertEquals(FHomeActivity.class.getName(), home.getComponent().getClassName());
        AppDriver.waitFor("the register screen to finish", register::isFinishing);
        // After registering, the stored id must be above 1, the stored password must be 8
        // characters long, and the profile must match with gender 0 (female) and age 30.
        assertTrue(CEStorage.inst().getUserId() > 1);
        assertEquals(8, CEStorage.inst().getPassword().length());
        assertEquals((long) CEStorage.inst().getUserId(), CEStorage.inst().getProfile().Id);
        assertEquals(0, CEStorage.inst().getProfile().Gender);
        assertEquals(30, CEStorage.inst().getProfile().Age);
        // Builds home from the intent the register screen started, so that start must not fail.
        Robolectric.buildActivity(FHomeActivity.class, home).setup();
    }

    @Test
    public void termsOpenFromRegisterAndSettingsAndAreServed() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.f_activity_register_protocol).performClick();
        TermActivity terms = AppDriver.startNext(TermActivity.class);
        WebView page = terms.findViewById(R.id.ce_activity_term_content);
        assertEquals(CEConfig.c_TermUrl, shadowOf(page).getLastLoadedUrl());
        // Fetches the terms URL over the network; the "\\A" delimiter makes Scanner read the whole
        // body as one token.
        HttpURLConnection get = (HttpURLConnection) new URL(CEConfig.c_TermUrl).openConnection();
        assertEquals(200, get.getResponseCode());
        try (InputStream in = get.getInputStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Terms of Service"));
        }

        // About in settings opens the same page, with the app version code 6 passed in the intent.
        openSettings(registerAndOpenHome()).findViewById(R.id.f_activity_setting_about).performClick();
        terms = AppDriver.startNext(TermActivity.class);
        assertEquals(6, terms.getIntent().getIntExtra(TermActivity.c_ExtraAppVersionCode, 0));
        page = terms.findViewById(R.id.ce_activity_term_content);
        assertEquals(CEConfig.c_TermUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void loginWithIdAndPassword() {
        // Registers two accounts, so the second one is the one stored; a failed login must leave
        // its id and password in place.
        AppDriver.register(true);
        long id = CEStorage.inst().getUserId();
        String password = CEStorage.inst().getPassword();
        AppDriver.register(false);
        long otherId = CEStorage.inst().getUserId();
        String otherPassword = CEStorage.inst().getPassword();

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The link to the login screen is found by its text, since the test holds no view id for
        // it.
        withText(register.getWindow().getDecorView(), register.getString(R.string.have_account_login)).performClick();
        FLoginActivity login = AppDriver.startNext(FLoginActivity.class);
        type(login, R.id.f_activity_login_id, String.valueOf(id));
        // Appending x makes the password wrong, so the login screen stays open and nothing new
        // starts.
        type(login, R.id.f_activity_login_password, password + "x");
        login.findViewById(R.id.ce_activity_login_login_button).performClick();
        waitForLoadingDialog();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(otherId, (long) CEStorage.inst().getUserId());
        assertEquals(otherPassword, CEStorage.inst().getPassword());

        type(login, R.id.f_activity_login_password, password);
        login.findViewById(R.id.ce_activity_login_login_button).performClick();
        // With the right password, home starts and both the login screen and the register screen
        // finish, and the first account replaces the stored one.
        AppDriver.startNext(FHomeActivity.class);
        AppDriver.waitFor("the login screen to finish", login::isFinishing);
        AppDriver.waitFor("the register screen to finish", register::isFinishing);
        assertEquals(id, (long) CEStorage.inst().getUserId());
        assertEquals(password, CEStorage.inst().getPassword());
        assertEquals(id, CEStorage.inst().getProfile().Id);
    }

    @Test
    public void logoutFromSettingsFinishesScreensAndNextStartRegisters() {
        FHomeActivity home = registerAndOpenHome();
        FSettingActivity settings = openSettings(home);
        // Confirming logout starts login with FromExit, closes the dialog, finishes home and
        // settings, and sets the exit-login flag.
        settings.findViewById(R.id.f_activity_setting_exit_login).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.f_dialog_exit_confirm).performClick();
        FLoginActivity login = AppDriver.startNext(FLoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("FromExit", false));
        assertFalse(confirm.isShowing());
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
        assertTrue(CEStorage.inst().getExitLogin());

        // With the exit-login flag set, the next launch goes to RegisterActivity rather than
        // logging in.
        restart();
        Robolectric.buildActivity(FLauncherActivity.class).setup();
        AppDriver.startNext(RegisterActivity.class);
    }

    @Test
    public void modifyPasswordFromSettings() {
        FSettingActivity settings = openSettings(registerAndOpenHome());
        String password = CEStorage.inst().getPassword();
        settings.findViewById(R.id.f_activity_setting_modify_password).performClick();
        FModifyPasswordActivity modify = AppDriver.startNext(FModifyPasswordActivity.class);
        // A wrong old password draws the server's refusal toast and leaves both the screen and the
        // stored password unchanged.
        type(modify, R.id.ce_activity_modify_password_old_password, password + "x");
        type(modify, R.id.ce_activity_modify_password_new_password, "secret2");
        type(modify, R.id.ce_activity_modify_password_confirm_password, "secret2");
        modify.findViewById(R.id.ce_activity_modify_password_confirm_modify_password).performClick();
        AppDriver.waitFor("the server's refusal", () -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        assertEquals(password, CEStorage.inst().getPassword());

        // The server still holds the old password: it accepts it as the old one now.
        type(modify, R.id.ce_activity_modify_password_old_password, password);
        modify.findViewById(R.id.ce_activity_modify_password_confirm_modify_password).performClick();
        // After the change, the screen finishes with the success toast, and the new password is
        // stored.
        AppDriver.waitFor("the change", modify::isFinishing);
        assertEquals(modify.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals("secret2", CEStorage.inst().getPassword());

        // The next start logs in with the stored new password.
        restart();
        // The launcher logs in with the stored new password and opens home.
        Robolectric.buildActivity(FLauncherActivity.class).setup();
        AppDriver.startNext(FHomeActivity.class);
    }
}
