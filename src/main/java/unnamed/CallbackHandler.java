/*
 * Lazily created singleton that owns a started HandlerThread and a LooperHandler bound to its
 * looper.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

public class CallbackHandler {

    public static volatile CallbackHandler instance;
    public Handler handler;

    public static CallbackHandler getInstance() {
        // Double-checked locking on a volatile field: instance is published only after handler is
        // set, so other threads never see it without one.
        if (instance == null) {
            synchronized (CallbackHandler.class) {
                if (instance == null) {
                    CallbackHandler inst = new CallbackHandler();
                    HandlerThread handlerThread = new HandlerThread("callback-handler");
                    inst.handler = null;
                    handlerThread.start();
                    inst.handler = new LooperHandler(handlerThread.getLooper());
                    instance = inst;
                }
            }
        }
        return instance;
    }
}
