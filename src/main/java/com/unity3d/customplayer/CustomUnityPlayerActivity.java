/*
 * Hosts the Unity player, but only when opened by StartUpActivity. onCreate checks the shared
 * startUpFromStartUpActivity flag; when it is false, the activity shows a black screen, waits for
 * drawing to settle and hands off to StartUpActivity, which sets the flag and starts this activity
 * again. The flag is cleared at the end of onCreate on both paths. Once a player exists,
 * lifecycle, memory, configuration, focus and input callbacks are forwarded to it. Pausing and
 * resuming happen in onPause/onResume, or in onStop/onStart in multi-window mode, and each pause
 * runs between UnityPauseSupervisor.start and stop.
 */
package com.unity3d.customplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.MultiWindowSupport;
import com.unity3d.player.UnityPlayer;

public class CustomUnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {

    /**
     * Stays null on the hand-off path, which is why every forwarding method checks it.
     */
    protected UnityPlayer mUnityPlayer;

    /**
     * Counts consecutive settled frames; it is reset to 0 whenever the drawing time changes.
     */
    private int WaitFramesToJump = 0;
    private boolean canJumpToUnity = false;
    /**
     * Set once the hand-off is decided or the activity is destroyed; from then on the frame
     * callback stops reposting itself.
     */
    private boolean isAlreadyJumpUnity = false;
    private long lastDrawingTime = 0;


    /**
     * Subclass hook for the "unity" intent extra. The base version returns it unchanged, and the
     * result is written back to the intent before the UnityPlayer is built.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (!CustomApplication.startUpFromStartUpActivity) {
            super.onCreate(savedInstanceState);


            LinearLayout layout = new LinearLayout(getApplicationContext());
            layout.setBackgroundColor(Color.BLACK);
            setContentView(layout);


            Log.d("@@@CustomPlayerActivity", "savedInstanceState != null");
            Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {

                    // A frame counts as settled when the layout reports the same nonzero drawing
                    // time as on the previous frame; a time of 0 never counts, so frames before
                    // the first draw keep the counter at 0.
                    long currentDrawingTime = layout.getDrawingTime();
                    if (lastDrawingTime == currentDrawingTime && currentDrawingTime != 0) {
                        canJumpToUnity = true;
                    } else {
                        canJumpToUnity = false;
                        WaitFramesToJump = 0;
                    }
                    lastDrawingTime = currentDrawingTime;

                    // The repost comes before the jump check, so one trailing frame still runs
                    // after the jump is decided; it sees the flag set and neither reposts nor
                    // jumps.
                    if (!isAlreadyJumpUnity) {
                        Choreographer.getInstance().postFrameCallback(this);
                    }

                    if (canJumpToUnity && !isAlreadyJumpUnity) {
                        // The counter is checked before it is incremented, so the jump needs six
                        // consecutive settled frames: they see 0 through 5, and the sixth
                        // launches.
                        if (WaitFramesToJump >= 5) {
                            isAlreadyJumpUnity = true;

                            // Defers the launch to a later main-thread message rather than
                            // starting an activity inside the frame callback.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Log.d("@@@CustomPlayerActivity", "startActivity to StartUpActivity");
                                startActivity(new Intent(CustomUnityPlayerActivity.this, StartUpActivity.class));
                                finish();
                            });
                        }
                        WaitFramesToJump++;
                    }
                }
            });
        } else {
            // Request no title bar before calling super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            super.onCreate(savedInstanceState);

            Log.d("@@@CustomPlayerActivity", "is null");
            String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
            getIntent().putExtra("unity", cmdLine);
            // The activity is both the context and the IUnityPlayerLifecycleEvents listener, so
            // unload and quit arrive at the two callbacks below.
            mUnityPlayer = new UnityPlayer(this, this);
            setContentView(mUnityPlayer);
            mUnityPlayer.requestFocus();
        }

        // Cleared on both paths, so any later creation that is not preceded by StartUpActivity
        // goes through the hand-off again.
        CustomApplication.startUpFromStartUpActivity = false;
    }

    @Override
    public void onUnityPlayerUnloaded()
    {
        Log.d("@@@CustomPlayerActivity", "onUnityPlayerUnloaded");

        // The activity is not finished when Unity unloads, so mUnityPlayer is not destroyed here.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted()
    {
        Log.d("@@@CustomPlayerActivity", "onUnityPlayerQuitted");
    }

    @Override protected void onNewIntent(Intent intent)
    {
        Log.d("@@@CustomPlayerActivity", "onNewIntent");
        // Replace the stored intent so later queries see the latest one.
        setIntent(intent);

        if(mUnityPlayer != null) {
            mUnityPlayer.newIntent(intent);
        }
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        Log.d("@@@CustomPlayerActivity", "onDestroy 1");
        // Ends the hand-off's frame wait, which would otherwise post itself every frame.
        isAlreadyJumpUnity = true;

        if(mUnityPlayer != null) {
            // destroy the player
            mUnityPlayer.destroy();
        }

        Log.d("@@@CustomPlayerActivity", "onDestroy 2");

        super.onDestroy();
    }

    /**
     * Returns false for a null activity.
     */
    public static boolean isInMultiWindowMode(Activity activity) {
        if(activity != null && activity.isInMultiWindowMode()) {
            return true;
        }

        return false;
    }

    // Pause Unity here only in multi-window mode; otherwise onPause handles it
    @Override protected void onStop()
    {
        Log.d("@@@CustomPlayerActivity", "onStop");
        super.onStop();

        // Outside multi-window mode, onPause has already paused the player, so nothing more is
        // done here.
        if(!isInMultiWindowMode(this)) {
            return;
        }

        Log.d("@@@CustomPlayerActivity", "onStop mUnityPlayer.pause 1");

        // If stop is not reached within about 1.5 seconds, UnityPauseSupervisor's runnable
        // finishes all activities and kills the process, so a pause call that hangs longer ends
        // the app.
        UnityPauseSupervisor.start();

        if(mUnityPlayer != null) {
            mUnityPlayer.pause();
        }

        UnityPauseSupervisor.stop();

        Log.d("@@@CustomPlayerActivity", "onStop mUnityPlayer.pause 2");
    }

    // Resume Unity here only in multi-window mode; otherwise onResume handles it
    @Override protected void onStart()
    {
        Log.d("@@@CustomPlayerActivity", "onStart");
        super.onStart();

        if(!isInMultiWindowMode(this)) {
            return;
        }

        if(mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
    }

    // Pause Unity
    @Override protected void onPause()
    {
        Log.d("@@@CustomPlayerActivity", "onPause");
        // Recorded on every pause, before anything else, so that CustomApplication.onTrimMemory
        // can measure the time spent in the background.
        CustomApplication.unityActivityEnterBackGroundTime = System.currentTimeMillis();

        super.onPause();

        MultiWindowSupport.saveMultiWindowMode(this);

        if(isInMultiWindowMode(this)) {
            return;
        }

        Log.d("@@@CustomPlayerActivity", "onPause mUnityPlayer.pause 1");

        UnityPauseSupervisor.start();

        if(mUnityPlayer != null) {
            mUnityPlayer.pause();
        }

        UnityPauseSupervisor.stop();

        Log.d("@@@CustomPlayerActivity", "onPause mUnityPlayer.pause 2");
    }

    // Resume Unity
    @Override protected void onResume()
    {
        Log.d("@@@CustomPlayerActivity", "onResume");
        super.onResume();

        if(isInMultiWindowMode(this)) {

            // In multi-window mode onStart resumes the player, so here it is resumed only when
            // MultiWindowSupport reports that the mode changed to true.
            if(!MultiWindowSupport.isMultiWindowModeChangedToTrue(this)) {
                return;
            }
        }

        if(mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
    }

    @Override
    public void onLowMemory()
    {
        Log.d("@@@CustomPlayerActivity", "onLowMemory");
        super.onLowMemory();

        if(mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onTrimMemory(int level)
    {
        Log.d("@@@CustomPlayerActivity", "onTrimMemory " + level);
        super.onTrimMemory(level);

        // Only the critical running level is passed on as lowMemory; other levels reach only
        // super.
        if(level == TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if(mUnityPlayer != null) {
            mUnityPlayer.configurationChanged(newConfig);
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if(mUnityPlayer != null) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    // For some reason the multiple keyevent type is not supported by the ndk.
    // Force event injection by overriding dispatchKeyEvent().
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        Log.d("@@@CustomPlayerActivity", "dispatchKeyEvent ");
        // Only ACTION_MULTIPLE is injected here; down and up events take normal dispatch and reach
        // onKeyDown/onKeyUp below.
        if(mUnityPlayer != null && event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { if (mUnityPlayer != null) return mUnityPlayer.injectEvent(event); return super.onKeyUp(keyCode, event); }
    /**
     * Once a player exists, its result is returned and super is skipped; before that, the default
     * handling applies.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { if (mUnityPlayer != null) return mUnityPlayer.injectEvent(event); return super.onKeyDown(keyCode, event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { if (mUnityPlayer != null) return mUnityPlayer.injectEvent(event); return super.onTouchEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { if (mUnityPlayer != null) return mUnityPlayer.injectEvent(event); return super.onGenericMotionEvent(event); }
}
