package com.unity3d.customplayer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewRootImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The app's start, with Robolectric as Android: `mvn test -Dtest=Launcher`. It does the host's
 * part only: starts the launcher activity, makes its window visible, runs frames and starts the
 * activity it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Makes the activity's window visible, as the window manager does on a device, and runs the
     * main looper a millisecond at a time until the activity starts another. Call
     * ShadowChoreographer.setPaused(true) before building the activity.
     */
    static Intent showUntilNextStarted(Activity activity) {
        ((ViewRootImpl) activity.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // after the loop.
        ShadowActivity shadowActivity = shadowOf(activity);
        // Allows at most 5000 steps of looper time; if nothing has started by then, the result is
        // null.
        for (int ms = 0; ms < 5000 && shadowActivity.peekNextStartedActivity() == null; ms++) {
            // Stepping one millisecond at a time lets a delayed start posted by the activity run
            // as soon as its time is reached.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        return shadowActivity.getNextStartedActivity();
    }

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        ShadowChoreographer.setPaused(true);

        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The same action and category a home-screen launch carries, so StartUpActivity sees a
        // launcher start.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartUpActivity.class);
        Activity startUp = Robolectric.buildActivity(StartUpActivity.class, launcherIntent).setup().get();
        Intent next = showUntilNextStarted(startUp);
        System.out.println("StartUpActivity finishing: " + startUp.isFinishing() + ", started: " + next.getComponent().getClassName());

        // Built from the intent StartUpActivity sent, so it carries whatever extras that activity
        // set.
        Activity player = Robolectric.buildActivity(CustomUnityPlayerActivity.class, next).setup().get();
        ViewGroup content = player.findViewById(android.R.id.content);
        System.out.println("CustomUnityPlayerActivity shows: " + content.getChildAt(0).getClass().getName()
                + ", focused: " + content.getChildAt(0).hasFocus());
    }
}
