/*
 * Runnable that does nothing when it runs.
 */
package unnamed;

final class NoOpRunnable2 implements  Runnable {
    @Override
    public final void run() {
    }
}
