/*
 * Notifies a single callback with message on the running thread, then, only when type is 1, fans
 * out by posting one ResultDispatchTask per listed callback to TaskExecutor, each task given this
 * runnable and that callback.
 */
package unnamed;

import java.util.ArrayList;

class CallbackRunnable implements Runnable {

    public final AppCredentials.ResultCallback callback;
    public final String message;
    public final int type;
    public final ArrayList callbacks;

    public CallbackRunnable(AppCredentials.ResultCallback callback, String str, int type, ArrayList callbacks) {
        this.callback = callback;
        this.message = str;
        this.type = type;
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
        AppCredentials.ResultCallback callback = this.callback;
        if (callback != null) {
            callback.onFinish(this.message);
        }

        // Other type values and a null list skip the fan-out; null entries are skipped one by one.
        if (this.type == 1) {
            ArrayList callbacks = this.callbacks;
            if (callbacks != null) {
                for (int i = 0; i < callbacks.size(); i++) {
                    final AppCredentials.ResultCallback callback2 = (AppCredentials.ResultCallback) callbacks.get(i);
                    if (callback2 != null) {
                        TaskExecutor.getInstance().execute(new ResultDispatchTask(this, callback2));
                    }
                }
            }
        }
    }
}
