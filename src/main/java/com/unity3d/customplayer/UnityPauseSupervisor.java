/*
 * Guards a call that must finish quickly. start lazily creates one shared instance, clears the
 * stop flag and queues the shared runnable on a single-thread executor. The runnable sleeps in 100
 * ms steps and, after 1500 ms, finishes all activities and kills the process. stop sets the flag,
 * which the runnable checks after each step before exiting.
 */
package com.unity3d.customplayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnityPauseSupervisor {
    public static Logger logger = Logger.getLogger("UnityPauseSupervisor");
    static UnityPauseSupervisor instance;
    public final UnityPauseSupervisorRunnable unityPauseSupervisorRunnable = new UnityPauseSupervisorRunnable();
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static void Log(Object pObject) {
        logger.log(Level.INFO, "@@@ [UnityPauseSupervisor] " + pObject);
    }

    public static synchronized void  start() {
        if (instance == null) {
            Log("Creating Thread UnityPauseSupervisor");
            instance = new UnityPauseSupervisor();
        }

        synchronized (instance.unityPauseSupervisorRunnable) {
            Log("Starting UnityPauseSupervisor");
            instance.unityPauseSupervisorRunnable.mStopped = false;
            // With a single worker thread, runs queued by repeated starts execute one after
            // another, never in parallel.
            instance.mExecutor.execute(instance.unityPauseSupervisorRunnable);
        }
    }

    public static synchronized void stop() {
        if (instance != null) {
            if (instance.unityPauseSupervisorRunnable != null) {
                instance.unityPauseSupervisorRunnable.Stop();
            }
        }
    }
}
