/*
 * A minimal Runnable with no fields and a single run method.
 */
package unnamed;

class ThrowingRunnable4 implements Runnable {
    @Override
    public void run() {
        throw null;
    }
}
