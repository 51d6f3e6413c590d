/*
 * Runnable whose run always throws a NullPointerException, since throw null does.
 */
package unnamed;

class StubRunnable2 implements Runnable {
    @Override
    public final void run() {
        throw null;
    }
}
