package com.telvelin.ceversionf.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telvelin.ceversionf.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the manifest's MAIN/LAUNCHER activity as the host would and prints the screen it lands on. Run by RunLauncher. */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {
    @Test
    public void launch() throws Exception {
        AppDriver.freshInstall();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Follow the screens the app opens by itself until it settles on one.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            System.out.println("[launcher] starting " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = null;
            long deadline = System.currentTimeMillis() + 5000;
            while (intent == null && System.currentTimeMillis() < deadline) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
                Thread.sleep(20);
            }
        }
        System.out.println("[launcher] screen: " + activity.getClass().getName());
        System.out.print(AppDriver.visibleTexts(activity.getWindow().getDecorView()).replaceAll("(?m)^", "[launcher]   "));
    }
}
