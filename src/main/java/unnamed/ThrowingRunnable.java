/*
 * Holds no state and does no work before run raises its exception.
 */
package unnamed;

class ThrowingRunnable implements Runnable {
    // Always fails with a NullPointerException.
    @Override
    public final void run() {
        throw null;
    }
}
