// Stand-in for the game engine's MultiWindowSupport: only the members the app uses.
package com.unity3d.player;

import android.app.Activity;

public class MultiWindowSupport {
    private static boolean savedMultiWindowMode = false;

    public static void saveMultiWindowMode(Activity activity) {
        savedMultiWindowMode = activity.isInMultiWindowMode();
    }

    /**
     * True when the activity is in multi-window mode now and was not when last saved.
     */
    public static boolean isMultiWindowModeChangedToTrue(Activity activity) {
        return activity.isInMultiWindowMode() && !savedMultiWindowMode;
    }
}
