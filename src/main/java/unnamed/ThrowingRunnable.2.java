package unnamed;

class ThrowingRunnable implements Runnable {
    @Override
    public final void run() {
        throw null;
    }
}
