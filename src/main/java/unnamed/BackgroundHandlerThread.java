/*
 * Lazily creates one background-priority handler thread and hands out a Handler bound to its
 * looper.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundHandlerThread extends HandlerThread {
    public static BackgroundHandlerThread thread = null;
    public static Handler handler = null;

    public BackgroundHandlerThread(String name, int priority) {
        super(name, priority);
    }

    public static Handler getHandler() {
        // The class lock ensures that concurrent first calls create only one thread.
        synchronized (BackgroundHandlerThread.class) {
            if (thread == null) {
                thread = new BackgroundHandlerThread("BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
                // Started before getLooper, which waits until the thread's looper exists.
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            return handler;
        }
    }
}
