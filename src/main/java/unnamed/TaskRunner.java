/*
 * Wraps a JsCallInterface so that running this Runnable calls its dispatch method.
 */
package unnamed;

class TaskRunner implements Runnable {
    public final JsCallInterface delegate;

    public TaskRunner(JsCallInterface delegate, ExtraArg extra) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        this.delegate.dispatch();
    }
}
