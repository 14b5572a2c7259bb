/*
 * Robolectric tests for CustomApplication's activity tracking and its background kill countdown.
 * Each test installs an ExitRecorder, so System.exit from BackGroundSupervisor is recorded instead
 * of ending the JVM. The countdown is driven by backdating the player's background timestamp and
 * sending TRIM_MEMORY_COMPLETE to the application. tearDown cancels any countdown before removing
 * the recorder, so a timer from one test cannot fire into the next.
 */
package com.unity3d.customplayer;

import static android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE;
import static android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {
    private ExitRecorder exit;
    private Application application;

    @Before
    public void setUp() {
        exit = ExitRecorder.install();
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Order matters: stopping first keeps a pending kill from calling System.exit once the
        // recorder is gone.
        BackGroundSupervisor.stop();
        exit.uninstall();
    }

    /** TRIM_MEMORY_COMPLETE after the player paused the given number of seconds ago. */
    private void trimCompleteAfterPause(int seconds) {
        // The 1000L keeps the product in long; for example, seconds 5 sets a timestamp 5000 ms in
        // the past.
        CustomApplication.unityActivityEnterBackGroundTime = System.currentTimeMillis() - seconds * 1000L;
        application.onTrimMemory(TRIM_MEMORY_COMPLETE);
    }

    @Test
    public void tracksLiveActivitiesAndClosesThemAll() {
        assertTrue(application instanceof CustomApplication);
        ActivityController<CustomUnityPlayerActivity> live = CustomUnityPlayerActivityTest.startPlayer();
        ActivityController<CustomUnityPlayerActivity> destroyed = CustomUnityPlayerActivityTest.startPlayer();
        // A destroyed activity is expected to leave the tracked set, so CloseAllActivities must
        // not call finish on it.
        destroyed.pause().stop().destroy();

        CustomApplication.CloseAllActivities();

        assertTrue(live.get().isFinishing());
        assertFalse(destroyed.get().isFinishing());
    }

    @Test
    public void backgroundCountdownKillsWhenItRunsOut() throws InterruptedException {
        Activity activity = CustomUnityPlayerActivityTest.startPlayer().get();

        // Pausing KillProcessTime - 1 seconds ago leaves about one second on the countdown, well
        // inside the 3000 ms wait.
        trimCompleteAfterPause(CustomApplication.KillProcessTime - 1);

        assertEquals(TRIM_MEMORY_COMPLETE, CustomApplication.GetTrimMemoryLevel());
        assertEquals(Integer.valueOf(0), exit.await(3000));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundCountdownOfZeroOrLessKillsAtOnce() throws InterruptedException {
        // One second past KillProcessTime gives a countdown of zero or less, which fires at once;
        // 900 ms is the allowed window.
        trimCompleteAfterPause(CustomApplication.KillProcessTime + 1);

        assertEquals(Integer.valueOf(0), exit.await(900));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void otherTrimLevelCancelsTheCountdown() throws InterruptedException {
        trimCompleteAfterPause(CustomApplication.KillProcessTime - 1);
        // Any level other than COMPLETE is expected to cancel the countdown; the 1500 ms wait
        // below outlasts the one second that was left.
        application.onTrimMemory(TRIM_MEMORY_UI_HIDDEN);

        assertEquals(TRIM_MEMORY_UI_HIDDEN, CustomApplication.GetTrimMemoryLevel());
        assertNull(exit.await(1500));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void resumingActivityCancelsTheCountdown() throws InterruptedException {
        trimCompleteAfterPause(CustomApplication.KillProcessTime - 1);
        // Starting the player resumes it, which is expected to reset the background time to 0 and
        // cancel the countdown.
        CustomUnityPlayerActivityTest.startPlayer();

        assertEquals(0, CustomApplication.unityActivityEnterBackGroundTime);
        assertNull(exit.await(1500));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
