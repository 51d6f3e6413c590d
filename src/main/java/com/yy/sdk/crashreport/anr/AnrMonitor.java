/*
 * Static entry points that install main-thread stall detection. They set a CustomPrinter as the
 * main Looper's message logger and create an IdleHandlerMonitor and a SyncBarrierMonitor. mCheck
 * lets only the first of the two open overloads take effect until closeAnrMonitor resets it.
 * openAnrLooper uses its own flag, and because setMessageLogging replaces the current printer,
 * whichever of these calls runs last decides which printer is active.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.yy.sdk.crashreport.Log;
import com.yy.sdk.crashreport.util.JavaStack;

import java.util.concurrent.atomic.AtomicBoolean;

public class AnrMonitor {

    /**
     * Shared by both open overloads and closeAnrMonitor. getAndSet makes the check and the claim a
     * single atomic step.
     */
    private static AtomicBoolean mCheck = new AtomicBoolean(false);
    /**
     * closeAnrMonitor never resets this flag, so openAnrLooper installs a printer at most once per
     * process.
     */
    private static AtomicBoolean mCheckAnr = new AtomicBoolean(false);

    private static final String TAG = "ANRMonitor";

    public static void openAnrMonitor(long blockThreshold) {
        if (mCheck.getAndSet(true)) {
            return;
        }
        Looper.getMainLooper().setMessageLogging(new CustomPrinter(AnrMonitor::doLogAnrDetails, blockThreshold));
        new IdleHandlerMonitor(blockThreshold, AnrMonitor::doLogIdleHandlerStack);
        // Here one threshold value is passed both as the barrier threshold and as the check
        // interval, and the callback is a no-op, so barrier hits are not logged on this path.
        new SyncBarrierMonitor(blockThreshold, blockThreshold, AnrMonitor::doRunEmptyOpenCallback);
    }

    public static void openAnrMonitor(long blockThreshold, long idleHandlerThreshold, long barrierThreshold, long barrierCheckIntervalMillis, CustomPrinter.LooperListener looperListener, IdleHandlerMonitor.IdleHandlerListener idleHandlerListener, SyncBarrierMonitor.BarrierListener barrierListener) {
        if (mCheck.getAndSet(true)) {
            return;
        }
        Looper.getMainLooper().setMessageLogging(new CustomPrinter(looperListener, blockThreshold));
        new IdleHandlerMonitor(idleHandlerThreshold, idleHandlerListener);
        new SyncBarrierMonitor(barrierThreshold, barrierCheckIntervalMillis, barrierListener);
    }

    public static void closeAnrMonitor() {
        if (!mCheck.getAndSet(false)) {
            return;
        }
        // Only the printer is removed and the barrier monitor stopped; the wrapped idle-handler
        // list installed by IdleHandlerMonitor stays in place.
        Looper.getMainLooper().setMessageLogging(null);

        SyncBarrierMonitor.stopSyncBarrierMonitor();
    }


    private static void doLogAnrDetails(long startUptime, long endUptime, long startThreadTime, long endThreadTime, String info) {
        try {
            // This is the head of the main queue, meaning the next pending message and not the one
            // still running, or an empty Message if it can't be read. Its "when" compared with
            // "now" shows how late the queue is running.
            Message message = CustomPrinter.getMessage();
            Log.w(TAG, "realStart:" + startUptime + ", realEnd:" + endUptime + ", threadStart:" + startThreadTime + ", threadEnd:" + endThreadTime + "-> reason:" + info + ": message:" + message.toString() + "--->when:" + message.getWhen() + "--->now:" + SystemClock.uptimeMillis());
            Log.w(TAG, JavaStack.getMainThreadJavaStackTrace());
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private static void doLogIdleHandlerStack(String idleHandlerInfo) {
        Log.w(TAG, "IdleHandlerMonitor");
        // Called from IdleHandlerMonitor's dispatch once an idle handler has run longer than its
        // threshold.
        Log.w(TAG, JavaStack.getStack());
    }

    private static void doRunEmptyOpenCallback() {
    }

    public static void openAnrLooper(long blockThreshold, CustomPrinter.LooperListener looperListener) {
        if (mCheckAnr.getAndSet(true)) {
            return;
        }
        Looper.getMainLooper().setMessageLogging(new CustomPrinter(looperListener, blockThreshold));
    }

}
