/*
 * When run, it calls ThreadGuard.verify and then sets the shared Tracker's stopped flag to true.
 */
package unnamed;

class TrackerReleaseRunnable implements Runnable {
    @Override
    public final void run() {
        Tracker observer = Tracker.getInstance();
        observer.getClass();
        ThreadGuard.verify();
        observer.stopped.set(true);
    }

    public TrackerReleaseRunnable() {
    }
}
