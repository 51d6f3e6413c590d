/*
 * Runs CleanupManager's cleanup and swallows any Throwable, so the thread running it never sees a
 * failure.
 */
package unnamed;

class CleanupManagerRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            CleanupManager.getInstance().cleanup();
        } catch (Throwable ignored) {
        }
    }
}
