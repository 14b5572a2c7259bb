// Stand-in for the game engine's IUnityPlayerLifecycleEvents: only the members the app uses.
package com.unity3d.player;

/**
 * Callbacks the engine gives the activity that hosts its player. The stand-in never calls them.
 */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
