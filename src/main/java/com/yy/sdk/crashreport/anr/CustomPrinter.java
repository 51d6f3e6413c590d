package com.yy.sdk.crashreport.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Printer;

import androidx.annotation.RequiresApi;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.Log;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Set as the main looper's message-logging printer. Looper prints a line starting with '>' before
 * each dispatch and another after it. The start line arms a delayed watchdog and the end line
 * cancels it, so the listener fires only when one message runs longer than the threshold.
 */
public class CustomPrinter implements Printer {
    private static final String TAG = "MyPrinter";
    private static final int DEFAULT_BLOCK_THRESHOLD_MILLIS = 1000;
    private long mBlockThresholdMillis = DEFAULT_BLOCK_THRESHOLD_MILLIS;
    private long mStartTimestamp = 0;
    private long mStartThreadTimestamp = 0;
    private LooperListener mLooperListener = null;
    private String anrReason = null;
    private AtomicBoolean mInit = new AtomicBoolean(false);
    private CustomHandlerThread customHandlerThread = null;
    private Runnable mRunnable = this::doNotifyBlockEvent;
    private Runnable mSavaMessageRunnable = CustomPrinter::doSampleUptime;

    public CustomPrinter(LooperListener listener, long blockThresholdMillis) {
        if (mInit.getAndSet(true)) {
            Log.w(TAG, "CustomPrinter init already");
            return;
        }

        mLooperListener = listener;
        mBlockThresholdMillis = blockThresholdMillis;
        // Each instance starts its own handler thread.
        customHandlerThread = new CustomHandlerThread("customPrinter");
    }

    public CustomPrinter(LooperListener listener) {
        if (mInit.getAndSet(true)) {
            Log.w(TAG, "CustomPrinter init already");
            return;
        }

        mLooperListener = listener;
        customHandlerThread = new CustomHandlerThread("customPrinter");

    }

    public interface LooperListener {
        void onBlockEvent(long realInterval, long uptimeStart, long uptimeEnd, long cpuInterval, String reason);
    }


    @Override
    public void println(String message) {
        // While a debugger is attached nothing is armed or cancelled, so pauses at breakpoints are
        // not reported.
        if (Debug.isDebuggerConnected()) {
            return;
        }

        // The message must be non-empty. Only dispatch-start lines begin with '>'.
        if (message.charAt(0) == '>') {
            mStartTimestamp = SystemClock.uptimeMillis();
            mStartThreadTimestamp = SystemClock.currentThreadTimeMillis();
            anrReason = message;
            startDump();
        } else {
            long time = SystemClock.uptimeMillis();
            anrReason = null;
            stopDump();
        }
    }

    private boolean isBlock(long endTime) {
        return endTime - mStartTimestamp > mBlockThresholdMillis;
    }

    private void doNotifyBlockEvent() {
        // This runs on the watchdog thread, about threshold ms after dispatch began. For example,
        // with a start of 5000 and a threshold of 1000, endTime is about 6000.
        notifyBlockEvent(SystemClock.uptimeMillis(), anrReason);
    }

    private void notifyBlockEvent(long endTime, String message) {
        // Blocks are reported only while the app is in the foreground.
        if (ActivityHistory.INSTANCE.isForeground()) {
            // The last CPU-time value is read on the watchdog thread, so it is that thread's time,
            // not the main thread's.
            if (null != mLooperListener) {
                //dispatch block event to subscriber
                mLooperListener.onBlockEvent(mStartTimestamp, endTime, mStartThreadTimestamp, SystemClock.currentThreadTimeMillis(), message);
            }
        }
    }

    private void startDump() {

        // Removing before posting leaves at most one pending watchdog per dispatched message.
        customHandlerThread.getHandler().removeCallbacks(mRunnable);
        customHandlerThread.getHandler().postDelayed(mRunnable, mBlockThresholdMillis);
    }

    private void stopDump() {
        customHandlerThread.getHandler().removeCallbacks(mRunnable);
    }

    public static class CustomHandlerThread {

        private Handler handler = null;

        public CustomHandlerThread(String name) {
            HandlerThread handlerThread = new HandlerThread(name);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        public Handler getHandler() {
            return handler;
        }

    }

    private static void doSampleUptime() {
        final long upTime = SystemClock.uptimeMillis();
    }

    @RequiresApi
    public static Message getMessage() {
        try {
            // Reads the hidden mMessages field, which is the head of the pending queue. If
            // reflection fails or the queue is empty, a new empty Message is returned.
            MessageQueue queue = Looper.getMainLooper().getQueue();
            Field pending = queue.getClass().getDeclaredField("mMessages");
            pending.setAccessible(true);
            Message message = (Message) pending.get(queue);
            if (null != message) {
                return message;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return new Message();
    }
}
