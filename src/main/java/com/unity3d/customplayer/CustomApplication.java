/*
 * Holds app-wide state for the Unity player activities. A lifecycle callback tracks every created
 * activity so that CloseAllActivities can finish them, and a static field holds the time
 * CustomUnityPlayerActivity went to the background. On TRIM_MEMORY_COMPLETE, whatever is left of a
 * 60-second background budget is passed to BackGroundSupervisor.start; any other trim level, or
 * any activity resuming, calls BackGroundSupervisor.stop. StartUpActivity sets the startup flag,
 * and CustomUnityPlayerActivity.onCreate reads and clears it.
 */
package com.unity3d.customplayer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CustomApplication extends Application {
    public static final int KillProcessTime = 60;
    /**
     * Milliseconds since the epoch, set by CustomUnityPlayerActivity.onPause; 0 means no
     * background entry is pending, and onActivityResumed sets it back to 0.
     */
    public static long unityActivityEnterBackGroundTime = 0;
    /**
     * An activity is added when created and removed when destroyed.
     */
    private static List<Activity> createdActivities = new ArrayList<>();
    private static int trimMemoryLevel;
    public static boolean startUpFromStartUpActivity = false;

    /**
     * Only asks each tracked activity to finish; the list shrinks later through
     * onActivityDestroyed, not here.
     */
    public static void CloseAllActivities() {
        if (createdActivities != null) {
            for (int i = 0; i < createdActivities.size(); i++) {
                Activity activity = createdActivities.get(i);
                BackGroundSupervisor.Log("finish activity: " + activity.getLocalClassName());
                activity.finish();
            }
        }
    }

    public static int GetTrimMemoryLevel() {
        return trimMemoryLevel;
    }

    @Override
    public void onLowMemory() {
        Log.d("@@@MyApplication", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("@@@MyApplication", "onTrimMemory " + level);
        super.onTrimMemory(level);

        trimMemoryLevel = level;

        if (TRIM_MEMORY_COMPLETE ==  level)
        {
            // Stays 0 when no background time is recorded, so the full 60 is passed on.
            int totalEnterBackgroundSeconds = 0;

            if (unityActivityEnterBackGroundTime != 0) {
                // Integer division truncates: a pause 45.9 seconds ago gives 45, so start receives
                // 60 - 45 = 15.
                totalEnterBackgroundSeconds = (int) ((System.currentTimeMillis() - unityActivityEnterBackGroundTime) / 1000);
            }

            Log.d("@@@MyApplication", "totalEnterBackgroundSeconds " + totalEnterBackgroundSeconds);

            BackGroundSupervisor.start(KillProcessTime - totalEnterBackgroundSeconds);
        }
        else{
            BackGroundSupervisor.stop();
        }
    }

    @Override
    public void onCreate() {
        Log.d("@@@MyApplication", "onCreate");
        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The contains check keeps an activity from being listed twice.
                if(!createdActivities.contains(activity)) {
                    createdActivities.add(activity);
                }

                Log.d("@@@MyApplication", "onActivityCreated " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("@@@MyApplication", "onActivityStarted " + activity.getLocalClassName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Any activity resuming, not only the Unity one, clears the background time and
                // stops the supervisor.
                unityActivityEnterBackGroundTime = 0;
                BackGroundSupervisor.stop();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d("@@@MyApplication", "onActivityStopped " + activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if(createdActivities.contains(activity)) {
                    createdActivities.remove(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
