/*
 * Runnable type whose run method is the whole of its behavior.
 */
package unnamed;

class PendingTask implements Runnable {
    @Override
    public final void run() {
        throw null;
    }
}
