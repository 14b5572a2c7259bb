package com.unity3d.customplayer;

/**
 * Watchdog that kills the process unless Stop is seen within 1500 ms, polling every 100 ms.
 */
class UnityPauseSupervisorRunnable implements Runnable {

    private final int TotalTimeToKillProcess = 1500;
    private final int SleepInterval = 100;
    boolean mStopped = false;
    private int totalMillisecondsNow = 0;

    @Override
    public void run() {
        // The runnable instance is shared, so the counter is reset at the start of each run. The
        // stop flag is cleared by UnityPauseSupervisor.start, before the run is queued, so that a
        // Stop given before the run begins is not lost.
        totalMillisecondsNow = 0;

        UnityPauseSupervisor.Log("up run: ");
        while (!Thread.interrupted()) {
            try {
                Thread.sleep(SleepInterval);
                totalMillisecondsNow += SleepInterval;

                UnityPauseSupervisor.Log("up ts: " + totalMillisecondsNow);

                // Reached after 15 sleeps of 100 ms.
                if (totalMillisecondsNow >= TotalTimeToKillProcess) {

                    UnityPauseSupervisor.Log("Killing myself");
                    // kill it
                    CustomApplication.CloseAllActivities();
                    android.os.Process.killProcess(android.os.Process.myPid());

                    UnityPauseSupervisor.Log("Exiting the app");
                    System.exit(0);
                }

                // Checked after the timeout test, so a Stop during the fifteenth sleep does not
                // prevent the kill.
                checkStopped();
            } catch (InterruptedException e) {
                UnityPauseSupervisor.Log("up Interruption.");
                break;
            } catch (Exception ex) {
                UnityPauseSupervisor.Log("Exception ex: " + ex);
                break;
            }
        }

        UnityPauseSupervisor.Log("up stopped");
    }

    private synchronized void checkStopped() throws InterruptedException {
        if (mStopped) {
            // Reuses the InterruptedException path to leave the loop.
            throw new InterruptedException();
        }
    }

    public synchronized void Stop() {
        UnityPauseSupervisor.Log("up set mStopped true...");
        mStopped = true;
    }
}
