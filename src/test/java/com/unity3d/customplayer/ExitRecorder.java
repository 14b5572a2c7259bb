/*
 * A SecurityManager whose checkExit records the status and then throws, so System.exit from the
 * kill path hands an exception back to its caller instead of stopping the test JVM. await polls
 * that status from the test thread, and every other permission check is allowed.
 */
package com.unity3d.customplayer;

import java.security.Permission;

/**
 * Records System.exit and throws instead of ending the test JVM. Installed for a test, removed
 * after it.
 */
class ExitRecorder extends SecurityManager {
    /**
     * volatile because it is written on the supervisor's thread and read by await on the test
     * thread.
     */
    volatile Integer status;

    static ExitRecorder install() {
        ExitRecorder recorder = new ExitRecorder();
        System.setSecurityManager(recorder);
        return recorder;
    }

    void uninstall() {
        System.setSecurityManager(null);
    }

    /** Waits at most the given time for System.exit, and returns its status or null. */
    Integer await(long millis) throws InterruptedException {
        // Polls in 10 ms steps, so a wait of 900 ms is at most 90 sleeps and can run past millis
        // by part of one step.
        for (long waited = 0; status == null && waited < millis; waited += 10) {
            Thread.sleep(10);
        }
        return status;
    }

    @Override
    public void checkExit(int status) {
        this.status = status;
        throw new SecurityException("System.exit(" + status + ")");
    }

    /**
     * Empty overrides allow every other permission, so installing this manager changes nothing but
     * exit.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
