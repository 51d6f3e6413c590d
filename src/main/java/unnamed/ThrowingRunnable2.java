/*
 * Runnable whose run always throws NullPointerException, since Java throws that when the thrown
 * value is null.
 */
package unnamed;

class ThrowingRunnable2 implements Runnable {
    ThrowingRunnable2() {
    }

    @Override
    public final void run() {
        throw null;
    }

}
