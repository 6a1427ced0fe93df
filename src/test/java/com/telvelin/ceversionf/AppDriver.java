package com.telvelin.ceversionf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvelin.ceversionf.activity.FHomeActivity;
import com.telvelin.ceversionf.activity.RegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Drives the app as its host would: the backend replacement, the main looper, and the activities it starts. */
public final class AppDriver {
    public static final long c_TimeoutMs = 20000;
    private static volatile CountDownLatch held;
    private static boolean holdInstalled;

    private AppDriver() {
    }

    /**
     * Starts the backend replacement (once per JVM) and gives the app a fresh process: the app's
     * process-wide singletons are made anew, as after an install.
     */
    public static void freshInstall() {
        backend.BackendServer.ensureStarted();
        renew(com.telvelin.cecommon.storage.CEStorage.class, "instance", true);
        renew(com.telvelin.cecommon.storage.MessageStorage.class, "instance", false);
        renew(com.telvelin.ceversionf.customview.TopTipBar.class, "instance", true);
        renew(com.telvelin.ceversionf.util.ProfileInterceptUtil.class, "profileInterceptUtil", false);
        renew(com.telvelin.cecommon.utils.EmojiHandler.class, "emojiHandler", false);
        renew(com.telvelin.ceversionf.activity.fragment.PrimaryMemberFragment.class, "fPrimaryMemberFragment", false);
        renew(com.telvelin.ceversionf.activity.fragment.HigherMemberFragment.class, "fHigherMemberFragment", false);
        // The app's client takes the process's cookie handler once, when it is made.
        client(com.telvelin.cecommon.server.ServerUtil.class).setCookieHandler(java.net.CookieHandler.getDefault());
    }

    /**
     * Ends a test: waits until the app's HTTP calls have answered and lets the main looper run their
     * answers, so none lands in the next test.
     */
    public static void settle() {
        unhold();
        waitFor("the app's requests", AppDriver::requestsDone);
        shadowOf(Looper.getMainLooper()).idle();
        // The image loader keeps this test's application (and its files); the next process sets it up anew.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
    }

    private static boolean requestsDone() {
        for (Class<?> cls : new Class<?>[]{com.telvelin.cecommon.server.ServerUtil.class, com.telvelin.cecommon.server.ObjectUploadUtil.class}) {
            com.squareup.okhttp.Dispatcher d = client(cls).getDispatcher();
            if (d.getRunningCallCount() + d.getQueuedCallCount() > 0)
                return false;
        }
        return true;
    }

    private static com.squareup.okhttp.OkHttpClient client(Class<?> cls) {
        try {
            Field f = cls.getDeclaredField("client");
            f.setAccessible(true);
            return (com.squareup.okhttp.OkHttpClient) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** From now until release(), the app's server calls wait before they are sent, as on a slow network. */
    public static void hold() {
        held = new CountDownLatch(1);
        if (!holdInstalled)
            client(com.telvelin.cecommon.server.ServerUtil.class).interceptors().add(chain -> {
                CountDownLatch latch = held;
                try {
                    if (latch != null)
                        latch.await();
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
                return chain.proceed(chain.request());
            });
        holdInstalled = true;
    }

    /** Sends the held calls and lets their answers reach the app. */
    public static void release() {
        unhold();
        waitFor("the app's requests", AppDriver::requestsDone);
    }

    private static void unhold() {
        CountDownLatch latch = held;
        held = null;
        if (latch != null)
            latch.countDown();
    }

    private static void renew(Class<?> cls, String field, boolean create) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            Object value = null;
            if (create) {
                Constructor<?> c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                value = c.newInstance();
            }
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new member on the register screen as a user does; returns the intent of the home screen it opens. */
    public static Intent register(boolean male) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.f_cb_register_activity_accept_protocol)).setChecked(true);
        register.findViewById(male ? R.id.activity_register_male : R.id.activity_register_female).performClick();
        Intent home = nextStarted();
        org.junit.Assert.assertEquals(FHomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** Lets the main looper run (okhttp answers are posted to it) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.nanoTime() + c_TimeoutMs * 1000000L;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call()))
                    return;
                assertTrue("timed out waiting for " + what, System.nanoTime() < deadline);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError("waiting for " + what, e);
        }
    }

    /** The next activity the app asked to start, once it has asked. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor("an activity to be started", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity the app asked for, as the host would, and checks its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = nextStarted();
        assertNotNull(intent.getComponent());
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The texts of the shown views under a root, one per line. */
    public static String visibleTexts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
