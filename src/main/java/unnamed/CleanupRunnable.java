/*
 * Runnable whose run begins by passing null to Closeables.closeQuietly.
 */
package unnamed;

class CleanupRunnable implements Runnable {

    @Override
    public final void run() {
        Closeables.closeQuietly(null);
        throw null;
    }
}
