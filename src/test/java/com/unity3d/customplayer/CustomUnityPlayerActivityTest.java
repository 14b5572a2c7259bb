package com.unity3d.customplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityPlayerActivityTest {

    /** Rewrites the command line, as a subclass of the player activity may. */
    public static class RewritingActivity extends CustomUnityPlayerActivity {
        @Override
        protected String updateUnityCommandLineArguments(String cmdLine) {
            return cmdLine + " -rewritten";
        }
    }

    @Before
    public void setUp() {
        // Static state survives between tests in the same JVM; without this reset, a flag left set
        // by startPlayer would make a direct start take the player branch.
        CustomApplication.startUpFromStartUpActivity = false;
    }

    private static List<String> playerCalls() {
        // Entries pile up through the whole test, so tests call ShadowLog.clear after setup to see
        // only the calls they cause.
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The player branch, as StartUpActivity starts it. */
    static ActivityController<CustomUnityPlayerActivity> startPlayer() {
        // Set just before building, because the activity is expected to read and clear the flag
        // while it is created, as the hand-off test asserts.
        CustomApplication.startUpFromStartUpActivity = true;
        return Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
    }

    @Test
    public void launchHandsOnFromStartUpActivityToThePlayer() {
        // With the choreographer paused, frames run only when showUntilNextStarted steps the
        // looper.
        ShadowChoreographer.setPaused(true);
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        Intent next = Launcher.showUntilNextStarted(startUp);

        assertEquals(CustomUnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startUp.isFinishing());
        assertTrue(CustomApplication.startUpFromStartUpActivity);

        // The extra is added after the hand-off so the rewrite can be traced: "-level 1" plus "
        // -rewritten" gives "-level 1 -rewritten".
        next.putExtra("unity", "-level 1");
        RewritingActivity player = Robolectric.buildActivity(RewritingActivity.class, next).setup().get();

        assertFalse(CustomApplication.startUpFromStartUpActivity);
        assertEquals("-level 1 -rewritten", player.getIntent().getStringExtra("unity"));
        assertTrue(playerCalls().contains("created, command line: -level 1 -rewritten"));
        ViewGroup content = player.findViewById(android.R.id.content);
        assertSame(player.mUnityPlayer, content.getChildAt(0));
        assertTrue(player.mUnityPlayer.hasFocus());
    }

    @Test
    public void directStartReroutesToStartUpActivity() {
        ShadowChoreographer.setPaused(true);
        // The flag is false from setUp, so this counts as a direct start: no player is created,
        // and the activity finishes and asks for StartUpActivity.
        CustomUnityPlayerActivity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        Intent next = Launcher.showUntilNextStarted(activity);

        assertEquals(StartUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(activity.mUnityPlayer);
        assertTrue(playerCalls().isEmpty());
    }

    @Test
    public void pauseAndResumeReachThePlayerOutsideMultiWindow() {
        ActivityController<CustomUnityPlayerActivity> controller = startPlayer();
        ShadowLog.clear();
        // Taken before the pause, so the timestamp written on pause can be bounded from below.
        long before = System.currentTimeMillis();

        controller.pause();
        assertTrue(CustomApplication.unityActivityEnterBackGroundTime >= before);
        controller.stop().start().resume();

        // Outside multi-window, onPause and onResume carry the calls, and stop and start add none.
        assertEquals(List.of("pause", "resume"), playerCalls());
    }

    @Test
    public void pauseAndResumeReachThePlayerInMultiWindowThroughStopAndStart() {
        ActivityController<CustomUnityPlayerActivity> controller = startPlayer();
        // In multi-window mode a paused activity can stay visible, so the player is expected to
        // pause only at stop and resume only at start.
        shadowOf(controller.get()).setInMultiWindowMode(true);
        ShadowLog.clear();

        controller.pause();
        assertTrue(playerCalls().isEmpty());
        controller.stop();
        assertEquals(List.of("pause"), playerCalls());
        controller.start().resume();
        assertEquals(List.of("pause", "resume"), playerCalls());
    }

    @Test
    public void resumeReachesThePlayerWhenTheModeChangedToMultiWindow() {
        ActivityController<CustomUnityPlayerActivity> controller = startPlayer();
        controller.pause();
        ShadowLog.clear();

        // Switched between pause and resume, so the mode is multi-window now but was not when the
        // player paused; resume must still reach the player because no start follows.
        shadowOf(controller.get()).setInMultiWindowMode(true);
        controller.resume();

        assertEquals(List.of("resume"), playerCalls());
    }

    @Test
    public void inputReachesThePlayer() {
        CustomUnityPlayerActivity activity = startPlayer().get();
        ShadowLog.clear();
        long now = SystemClock.uptimeMillis();

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // This characters constructor builds an ACTION_MULTIPLE event with KEYCODE_UNKNOWN, which
        // the third expected entry checks.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));

        assertEquals(List.of(
                "injectEvent key " + KeyEvent.KEYCODE_A + " action " + KeyEvent.ACTION_DOWN,
                "injectEvent key " + KeyEvent.KEYCODE_A + " action " + KeyEvent.ACTION_UP,
                "injectEvent key " + KeyEvent.KEYCODE_UNKNOWN + " action " + KeyEvent.ACTION_MULTIPLE,
                "injectEvent motion action " + MotionEvent.ACTION_DOWN,
                "injectEvent motion action " + MotionEvent.ACTION_HOVER_MOVE), playerCalls());
    }

    @Test
    public void inputWithoutAPlayerGetsDefaultHandling() {
        ShadowChoreographer.setPaused(true);
        // A direct start has no player, so each dispatch falls to default handling, and that
        // handling returns false for these events here.
        CustomUnityPlayerActivity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();

        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        assertFalse(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertFalse(activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));
        assertTrue(playerCalls().isEmpty());
    }

    @Test
    public void systemEventsReachThePlayer() {
        ActivityController<CustomUnityPlayerActivity> controller = startPlayer();
        CustomUnityPlayerActivity activity = controller.get();
        ShadowLog.clear();
        Intent intent = new Intent("next");

        controller.newIntent(intent);
        assertSame(intent, activity.getIntent());
        activity.onLowMemory();
        // Both trim levels are expected to become a lowMemory call, which gives the two entries
        // checked by subList(1, 3).
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity is expected to handle this change itself rather than be recreated, which
        // the assertSame below checks.
        controller.configurationChange(landscape);
        activity.onWindowFocusChanged(false);
        controller.pause().stop().destroy();

        List<String> calls = playerCalls();
        assertEquals("newIntent " + intent, calls.get(0));
        assertEquals(List.of("lowMemory", "lowMemory"), calls.subList(1, 3));
        assertTrue(calls.get(3).startsWith("configurationChanged "));
        assertSame(activity, controller.get());
        // Outside multi-window, stop adds no player call, so destroy closes the list.
        assertEquals(List.of("windowFocusChanged false", "pause", "destroy"), calls.subList(4, calls.size()));
    }

    @Test
    public void engineCallbacksMoveTheTaskBackAndLog() {
        CustomUnityPlayerActivity activity = startPlayer().get();

        // Both callbacks are expected to move the task back rather than finish the activity, and
        // to log their own names under the activity's tag.
        activity.onUnityPlayerUnloaded();
        activity.onUnityPlayerQuitted();

        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("@@@CustomPlayerActivity");
        assertEquals("onUnityPlayerQuitted", logs.get(logs.size() - 1).msg);
    }
}
