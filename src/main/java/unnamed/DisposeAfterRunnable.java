/*
 * Runs a wrapped task once and then disposes the paired scheduler worker.
 */
package unnamed;

class DisposeAfterRunnable implements Runnable {

    public final Runnable delegate;

    public final DelayedTaskScheduler.Worker disposer;

    public DisposeAfterRunnable(Runnable delegate, DelayedTaskScheduler.Worker disposer) {
        this.delegate = delegate;
        this.disposer = disposer;
    }

    @Override
    public final void run() {
        try {
            delegate.run();
        } finally {
            disposer.dispose();
        }
    }
}
