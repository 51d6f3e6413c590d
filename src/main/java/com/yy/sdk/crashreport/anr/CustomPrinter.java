/*
 * Detects main-thread messages that run longer than a threshold by acting as the Looper's
 * message-logging Printer. The Looper prints a line starting with '>' before dispatching a message
 * and one starting with '<' after. On '>', println stores the uptime, the thread CPU time and the
 * line, then posts doNotifyBlockEvent to a private handler thread after the threshold. On any
 * other line it clears the reason and cancels that post. If the post runs first,
 * doNotifyBlockEvent takes a snapshot under the object's lock, checks again, and reports to the
 * LooperListener while the app is in the foreground.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;
import android.util.Printer;

import androidx.annotation.RequiresApi;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomPrinter implements Printer {
    private static final String TAG = "MyPrinter";
    private static final int DEFAULT_BLOCK_THRESHOLD_MILLIS = 1000;
    private long mBlockThresholdMillis = DEFAULT_BLOCK_THRESHOLD_MILLIS;
    private long mStartTimestamp = 0;
    private long mStartThreadTimestamp = 0;
    // Copies taken by the watchdog thread, read only on that thread.
    private long mReportStartTimestamp = 0;
    private long mReportStartThreadTimestamp = 0;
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
        customHandlerThread = new CustomHandlerThread("customPrinter");
    }

    /**
     * This overload keeps the 1000 ms default threshold.
     */
    public CustomPrinter(LooperListener listener) {
        if (mInit.getAndSet(true)) {
            Log.w(TAG, "CustomPrinter init already");
            return;
        }

        mLooperListener = listener;
        customHandlerThread = new CustomHandlerThread("customPrinter");

    }

    public interface LooperListener {
        void onBlockEvent(long uptimeStart, long uptimeEnd, long threadStart, long threadEnd, String reason);
    }


    @Override
    public void println(String message) {
        // While a debugger is attached nothing is recorded or cancelled. A check posted before it
        // attached can still fire and report.
        if (Debug.isDebuggerConnected()) {
            return;
        }

        if (message.charAt(0) == '>') {
            // Guarded by the same lock doNotifyBlockEvent uses, so the start times and the reason
            // always describe one message.
            synchronized (this) {
                mStartTimestamp = SystemClock.uptimeMillis();
                mStartThreadTimestamp = SystemClock.currentThreadTimeMillis();
                anrReason = message;
            }
            startDump();
        } else {
            long time = SystemClock.uptimeMillis();
            synchronized (this) {
                // A null reason marks "no message running"; doNotifyBlockEvent then reports
                // nothing even if it slipped past removeCallbacks.
                anrReason = null;
            }
            stopDump();
        }
    }

    private boolean isBlock(long endTime) {
        return endTime - mStartTimestamp > mBlockThresholdMillis;
    }

    private void doNotifyBlockEvent() {
        long endTime = SystemClock.uptimeMillis();
        String reason;
        synchronized (this) {
            // Example: threshold 1000 ms, '>' seen at uptime 5000, check runs at 6000. 6000 - 5000
            // = 1000 is not under the threshold, so the stall is reported. If a new message began
            // at 5500, the difference would be 500 and nothing would be reported.
            reason = anrReason;
            mReportStartTimestamp = mStartTimestamp;
            mReportStartThreadTimestamp = mStartThreadTimestamp;
        }
        // The message may have just ended, or the next one just begun; nothing is reported then.
        if (null == reason || endTime - mReportStartTimestamp < mBlockThresholdMillis) {
            return;
        }
        notifyBlockEvent(endTime, reason);
    }

    private void notifyBlockEvent(long endTime, String message) {
        // Stalls while the app is in the background are dropped.
        if (ActivityHistory.INSTANCE.isForeground()) {
            // The end CPU-time value is the main thread's, read from its stat file; -1 if
            // unreadable.
            if (null != mLooperListener) {
                //dispatch block event to subscriber
                mLooperListener.onBlockEvent(mReportStartTimestamp, endTime, mReportStartThreadTimestamp, mainThreadCpuTimeMillis(), message);
            }
        }
    }

    private void startDump() {

        customHandlerThread.getHandler().removeCallbacks(mRunnable);
        // Each '>' restarts the countdown, and only one check is ever pending, so a long message
        // is reported at most once.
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

    private static long mainThreadCpuTimeMillis() {
        // The main thread's id equals the process id.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/task/" + Process.myPid() + "/stat"))) {
            String stat = reader.readLine();
            // The command name may hold spaces or ')', so parsing starts after the last ')'. The
            // +2 skips ") ", making fields[0] the state field, and fields[11] and fields[12] the
            // utime and stime tick counts.
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            long ticks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
            // Ticks become milliseconds: 250 ticks at 100 ticks per second gives 250 * 1000 / 100
            // = 2500 ms.
            return ticks * 1000 / Os.sysconf(OsConstants._SC_CLK_TCK);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // A missing file, an odd layout or a parse error all give -1.
            return -1;
        }
    }

    @RequiresApi
    public static Message getMessage() {
        try {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            // Reads the queue's private head field by reflection. An empty queue or any failure
            // returns a new empty Message, so callers never get null.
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
