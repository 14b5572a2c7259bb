/*
 * Tests UnityPauseSupervisor's watchdog: a start that is not followed by stop within its limit
 * kills the process, while start and stop in quick succession leave it alive. ExitRecorder turns
 * the final System.exit into a recorded status. The kill path is expected to finish the player
 * activity through CustomApplication.
 */
package com.unity3d.customplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UnityPauseSupervisorTest {
    private ExitRecorder exit;

    @Before
    public void setUp() {
        exit = ExitRecorder.install();
    }

    @After
    public void tearDown() {
        exit.uninstall();
    }

    @Test
    public void pauseThatDoesNotReturnKillsAfter1500Milliseconds() throws InterruptedException {
        Activity activity = CustomUnityPlayerActivityTest.startPlayer().get();

        UnityPauseSupervisor.start();
        // 1300 ms is short of the 1500 ms limit, so nothing is killed yet; the 3000 ms await below
        // covers the rest.
        Thread.sleep(1300);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        assertEquals(Integer.valueOf(0), exit.await(3000));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausesThatReturnAtOnceDoNotKill() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            UnityPauseSupervisor.start();
            UnityPauseSupervisor.stop();
        }
        Thread.sleep(150);
        ActivityController<CustomUnityPlayerActivity> player = CustomUnityPlayerActivityTest.startPlayer();
        // Each pause is expected to start and stop the supervisor inside the activity, so real
        // pauses are checked as well as direct calls.
        player.pause().resume().pause();

        // 2500 ms is longer than the 1500 ms limit, so any timer left running would already have
        // fired.
        assertNull(exit.await(2500));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(player.get().isFinishing());
    }
}
