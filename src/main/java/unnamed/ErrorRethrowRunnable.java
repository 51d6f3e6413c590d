/*
 * A Runnable whose catch block passes the throwable to s71.a, then n54.b, then throws.
 */
package unnamed;

class ErrorRethrowRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            throw null;
        } catch (Throwable t) {
            s71.a(t);
            n54.b(t);
            throw null;
        }
    }
}
