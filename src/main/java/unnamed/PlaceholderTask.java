/*
 * Runnable whose run throws a NullPointerException every time it is called.
 */
package unnamed;

class PlaceholderTask implements Runnable {
    @Override
    public final void run() {
        throw null;
    }
}
