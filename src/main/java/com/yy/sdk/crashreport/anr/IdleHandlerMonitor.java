/*
 * Times each main-thread IdleHandler by replacing MessageQueue's private mIdleHandlers list with a
 * CustomArrayList, which wraps every handler added to it. Each wrapper stores the handler's
 * toString, posts the lag runnable to a background thread after mIdleHandlerTime, runs the real
 * handler, then cancels the post. If the handler overruns, doDispatchIdleHandlerEvent passes the
 * stored name to the listener while the app is in the foreground. The listener, name and runnable
 * are static, so the most recently constructed monitor's listener receives events from every
 * installed wrapper.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IdleHandlerMonitor {
    private static final int DEFAULT_IDLE_HANDLER_LAG = 2000;
    private AtomicBoolean mInit = new AtomicBoolean(false);
    private long mIdleHandlerTime = DEFAULT_IDLE_HANDLER_LAG;
    private HandlerThread idleHandlerLagHandlerThread;
    private Handler idleHandlerLagHandler;
    private static Runnable idleHanlderLagRunnable = IdleHandlerMonitor::doDispatchIdleHandlerEvent;
    private static String mIdleHandler = null;
    /**
     * Static but assigned in each constructor, so a later monitor replaces the earlier listener.
     */
    private static IdleHandlerListener mIdleHandlerListener = null;


    public interface IdleHandlerListener {
        void onEvent(String idleHandlerinfo);
    }

    public IdleHandlerMonitor(long idleHandlerTime, IdleHandlerListener idleHandlerListener) {
        if (mInit.getAndSet(true)) {
            return;
        }
        idleHandlerLagHandlerThread = new HandlerThread("IdleHandlerLagThread");
        this.mIdleHandlerTime = idleHandlerTime;
        this.mIdleHandlerListener = idleHandlerListener;
        detectIdleHandler();
    }

    /**
     * This overload keeps the 2000 ms default threshold.
     */
    public IdleHandlerMonitor(IdleHandlerListener idleHandlerListener) {
        if (mInit.getAndSet(true)) {
            return;
        }
        idleHandlerLagHandlerThread = new HandlerThread("IdleHandlerLagThread");
        this.mIdleHandlerListener = idleHandlerListener;
        detectIdleHandler();
    }

    public class CustomIdleHandler implements MessageQueue.IdleHandler {
        private MessageQueue.IdleHandler idleHandler;

        public CustomIdleHandler(MessageQueue.IdleHandler idleHandler) {
            this.idleHandler = idleHandler;
        }

        @Override
        public boolean queueIdle() {

            try {
                // If toString throws, the name of the previous idle handler is left in place and
                // would be reported.
                mIdleHandler = idleHandler.toString();
            } catch (Throwable throwable) {
                Log.e("CrashReport", "The idleHandle is null");
            }
            idleHandlerLagHandler.removeCallbacks(idleHanlderLagRunnable);
            // Example: threshold 2000 ms, handler takes 300 ms; the removal after the call cancels
            // the post before it fires. At 2500 ms the post fires first and an event is
            // dispatched.
            idleHandlerLagHandler.postDelayed(idleHanlderLagRunnable, mIdleHandlerTime);
            // The real handler's result is passed on unchanged; false lets the queue drop the
            // wrapper from the list.
            boolean ret = idleHandler.queueIdle();
            idleHandlerLagHandler.removeCallbacks(idleHanlderLagRunnable);
            return ret;
        }
    }

    public class CustomArrayList<T> extends ArrayList {

        /**
         * Maps each original handler to its wrapper so removal by the original can find the
         * wrapper. Adding the same handler twice keeps only the newer wrapper here, and the older
         * one stays in the list.
         */
        Map<MessageQueue.IdleHandler, CustomIdleHandler> map = new HashMap();

        private CustomArrayList() {
        }

        @Override
        public boolean add(Object obj) {
            if (obj instanceof MessageQueue.IdleHandler) {
                CustomIdleHandler idleHandler = new CustomIdleHandler((MessageQueue.IdleHandler) obj);
                map.put((MessageQueue.IdleHandler) obj, idleHandler);

                // The list holds wrappers, never the originals, so every idle handler the queue
                // runs is timed.
                return super.add((T) idleHandler);
            } else {
                return super.add((T) obj);
            }
        }

        @Override
        public boolean remove(@Nullable Object o) {
            // A wrapper arrives when the list's own element is removed. Its map entry is dropped,
            // then super.remove takes the wrapper out of the list.
            if (o instanceof CustomIdleHandler) {
                CustomIdleHandler idleHandler = (CustomIdleHandler) o;
                map.remove(idleHandler.idleHandler);
            } else {
                // Any other argument is treated as an original handler and swapped for its
                // wrapper, which is what the list actually holds.
                CustomIdleHandler idleHandler = map.remove(o);
                if (null != idleHandler) {
                    return super.remove(idleHandler);
                }
            }
            return super.remove(o);
        }
    }

    @RequiresApi
    private void detectIdleHandler() {
        try {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            Field mIdleHandlers = MessageQueue.class.getDeclaredField("mIdleHandlers");
            mIdleHandlers.setAccessible(true);

            // Locks on the queue, the same monitor the queue uses for its own idle-handler edits,
            // so no add or remove is lost during the swap.
            synchronized (queue) {
                Object old = mIdleHandlers.get(queue);
                // Already replaced, for example by an earlier monitor: this instance returns
                // without starting its thread, and the existing wrappers keep their own monitor.
                if (old instanceof CustomArrayList) {
                    return;
                }
                CustomArrayList list = new CustomArrayList();
                // Handlers already registered are re-added through add so they get wrapped too.
                if (old instanceof ArrayList) {
                    for (Object handler : (ArrayList) old) {
                        list.add(handler);
                    }
                }
                mIdleHandlers.set(queue, list);

                // Wrappers post to idleHandlerLagHandler, so it is created while the queue's
                // monitor is still held from the swap.
                idleHandlerLagHandlerThread.start();
                idleHandlerLagHandler = new Handler(idleHandlerLagHandlerThread.getLooper());
            }
        } catch (Throwable throwable) {
            // A missing field or denied access leaves the queue unchanged and the lag thread
            // unstarted.
            throwable.printStackTrace();
        }
    }

    private static void doDispatchIdleHandlerEvent() {
        // Overruns while the app is in the background are not reported.
        if (ActivityHistory.INSTANCE.isForeground()) {
            if (null != mIdleHandlerListener) {
                //dispatch block event to subscriber
                mIdleHandlerListener.onEvent(mIdleHandler);
            }
        }
    }
}
