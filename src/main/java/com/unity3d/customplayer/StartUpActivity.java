/*
 * Shows a black screen, then starts CustomUnityPlayerActivity with the shared
 * startUpFromStartUpActivity flag set, which makes that activity build the Unity player. The
 * launch comes from whichever fires first: a wait for six settled frames, as in
 * CustomUnityPlayerActivity, or a 2000 ms timeout. isAlreadyJumpUnity lets only one of them
 * launch, and onDestroy sets it so that neither launches afterwards.
 */
package com.unity3d.customplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;
import android.widget.LinearLayout;

public class StartUpActivity extends Activity {

    private int WaitFramesToJump = 0;
    private boolean canJumpToUnity = false;
    private boolean isAlreadyJumpUnity = false;
    private long lastDrawingTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("@@@StartUpActivity", "onCreate");

        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout);

        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {

                // A frame counts as settled when its nonzero drawing time equals the previous
                // frame's; any change resets the counter, so only six consecutive settled frames
                // trigger the launch.
                long currentDrawingTime = layout.getDrawingTime();
                if (lastDrawingTime == currentDrawingTime && currentDrawingTime != 0) {
                    canJumpToUnity = true;
                } else {
                    canJumpToUnity = false;
                    WaitFramesToJump = 0;
                }
                lastDrawingTime = currentDrawingTime;

                // Reposted before the jump check, so after the launch is decided one more callback
                // runs and stops here.
                if (!isAlreadyJumpUnity) {
                    Choreographer.getInstance().postFrameCallback(this);
                }

                if (canJumpToUnity && !isAlreadyJumpUnity) {
                    if (WaitFramesToJump >= 5) {
                        isAlreadyJumpUnity = true;

                        new Handler(Looper.getMainLooper()).post(() -> {
                            Log.d("@@@StartUpActivity", "startActivity to CustomUnityPlayerActivity");
                            // Set before startActivity because the target activity reads it in its
                            // onCreate.
                            CustomApplication.startUpFromStartUpActivity = true;
                            startActivity(new Intent(StartUpActivity.this, CustomUnityPlayerActivity.class));
                            finish();
                        });
                    }
                    WaitFramesToJump++;
                }
            }
        });

        // Fallback for when drawing never settles, for example when the drawing time keeps
        // changing or stays 0.
        int jumpToCustomUnityPlayerActivityTimeout = 2000;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Runs on the main thread like the frame callback, so this read and the writes there
            // do not interleave.
            if(!isAlreadyJumpUnity) {
                isAlreadyJumpUnity = true;
                CustomApplication.startUpFromStartUpActivity = true;
                startActivity(new Intent(this, CustomUnityPlayerActivity.class));
                finish();
            }
        }, jumpToCustomUnityPlayerActivityTimeout);
    }

    @Override
    protected void onStart() {
        Log.d("@@@StartUpActivity", "onStart");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Log.d("@@@StartUpActivity", "onPause");
        super.onPause();
    }

    @Override protected void onResume()
    {
        Log.d("@@@StartUpActivity", "onResume");
        super.onResume();
    }

    @Override protected void onDestroy ()
    {
        Log.d("@@@StartUpActivity", "onDestroy");
        // Ends the frame wait and the timeout fallback, so nothing is launched once this is gone.
        isAlreadyJumpUnity = true;
        super.onDestroy();
    }

    /**
     * The memory callbacks only defer to super; the trim level is not recorded here, unlike in
     * CustomApplication.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int trimtype) {
        super.onTrimMemory(trimtype);
    }
}
