/*
 * Checks under Robolectric that on a fresh install the launcher starts the register screen and
 * finishes itself; each test starts from AppDriver.freshInstall() and ends with
 * AppDriver.settle().
 */
package com.telvelin.ceversionf;

import static org.junit.Assert.assertTrue;

import com.telvelin.ceversionf.activity.FLauncherActivity;
import com.telvelin.ceversionf.activity.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Before
    public void setUp() {
        AppDriver.freshInstall();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    @Test
    public void freshInstallOpensRegister() {
        // setup() takes the launcher through create, start and resume, so by the next line it has
        // already chosen which screen to start.
        FLauncherActivity launcher = Robolectric.buildActivity(FLauncherActivity.class).setup().get();
        AppDriver.startNext(RegisterActivity.class);
        assertTrue(launcher.isFinishing());
    }
}
