/*
 * Runs a one-shot timer on a single background thread that, when it fires, closes every activity
 * tracked by CustomApplication, kills the process and then calls System.exit. start and stop are
 * synchronized on the class, so they share the lazily created instance and its one pending future.
 * Each start cancels the previous timer before scheduling a new one, so at most one countdown is
 * ever pending.
 */
package com.unity3d.customplayer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lazily created singleton. Counts down on one background thread while the app is in the
 * background and kills the process when the count runs out.
 */
public class BackGroundSupervisor {
    public static Logger logger = Logger.getLogger("BackGroundSupervisor");
    static BackGroundSupervisor instance;
    /**
     * One thread for the life of the instance; stop only cancels the future and never shuts this
     * executor down.
     */
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mCountdown;

    public static void Log(Object pObject) {
        logger.log(Level.INFO, "@@@ [BackGroundSupervisor] " + pObject);
    }

    /**
     * Replaces any running countdown. Zero or fewer seconds kills without waiting.
     */
    public static synchronized void start(int seconds) {
        if (instance == null) {
            Log("Creating Thread BackGroundSupervisor");
            instance = new BackGroundSupervisor();
        }

        stop();
        Log("Starting BackGroundSupervisor: " + seconds + " s");
        // ScheduledExecutorService treats a zero or negative delay as no delay, so killProcess
        // runs as soon as the thread is free.
        instance.mCountdown = instance.mExecutor.schedule(BackGroundSupervisor::killProcess, seconds, TimeUnit.SECONDS);
    }

    /**
     * Cancels the countdown, also one that has not begun yet. Does nothing if none runs.
     */
    public static synchronized void stop() {
        if (instance != null && instance.mCountdown != null) {
            Log("Stopping BackGroundSupervisor");
            // false leaves a killProcess that is already running uninterrupted; only a countdown
            // that has not fired yet is cancelled.
            instance.mCountdown.cancel(false);
            instance.mCountdown = null;
        }
    }

    private static void killProcess() {
        Log("Killing myself");
        // Activities are finished before the process goes; System.exit below is reached only if
        // killProcess returns, as under Robolectric's ShadowProcess in the tests.
        CustomApplication.CloseAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());

        Log("Exiting the app");
        System.exit(0);
    }
}
