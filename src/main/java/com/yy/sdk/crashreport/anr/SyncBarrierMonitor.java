/*
 * Watches the main looper's queue from one shared background HandlerThread for a sync barrier
 * stuck at the head, and reports it once. Each monitor reschedules its own check every
 * checkInterval ms on the shared handler. stopSyncBarrierMonitor drops all pending checks and
 * quits the thread, after which no monitor reschedules. The head is read through reflection on
 * MessageQueue.mMessages.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.yy.sdk.crashreport.Log;

import java.lang.reflect.Field;

/**
 * Checks the main queue every checkInterval ms for a sync barrier (a head message without target).
 * When the same barrier has stayed at the head for longer than the threshold, the listener fires
 * once for it.
 */
public class SyncBarrierMonitor {
    private static final String TAG = "SyncBarrierMonitor";
    /**
     * These are shared by all monitors: the first constructor creates them and
     * stopSyncBarrierMonitor clears them, both under the class lock.
     */
    private static HandlerThread sThread;
    private static Handler sHandler;

    private final long mThreshold;
    private final long mCheckInterval;
    private final BarrierListener mListener;
    private Message mBarrier;
    private long mBarrierSince;
    private boolean mReported;

    public interface BarrierListener {
        void onEvent();
    }

    public SyncBarrierMonitor(long threshold, long checkIntervalMillis, BarrierListener listener) {
        mThreshold = threshold;
        mCheckInterval = checkIntervalMillis;
        mListener = listener;
        synchronized (SyncBarrierMonitor.class) {
            if (sThread == null) {
                sThread = new HandlerThread("SyncBarrierMonitor");
                sThread.start();
                sHandler = new Handler(sThread.getLooper());
            }
            sHandler.postDelayed(this::check, mCheckInterval);
        }
    }

    public static void stopSyncBarrierMonitor() {
        synchronized (SyncBarrierMonitor.class) {
            if (sThread != null) {
                sHandler.removeCallbacksAndMessages(null);
                sThread.quitSafely();
                sThread = null;
                sHandler = null;
            }
        }
    }

    private void check() {
        try {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            Field messages = MessageQueue.class.getDeclaredField("mMessages");
            messages.setAccessible(true);
            Message head;
            // MessageQueue guards its list with its own monitor, so the head is read under that
            // lock.
            synchronized (queue) {
                head = (Message) messages.get(queue);
            }
            if (head != null && head.getTarget() == null) {
                // A different barrier restarts the timer. Example with threshold 3000 and interval
                // 1000: a barrier first seen at t=0 fails the check at t=3000 (3000 is not more
                // than 3000) and is reported at t=4000, and never again while it stays.
                if (head != mBarrier) {
                    mBarrier = head;
                    mBarrierSince = SystemClock.uptimeMillis();
                    mReported = false;
                } else if (!mReported && SystemClock.uptimeMillis() - mBarrierSince > mThreshold) {
                    mReported = true;
                    Log.w(TAG, "sync barrier stays at the head for " + (SystemClock.uptimeMillis() - mBarrierSince) + "ms");
                    if (mListener != null) {
                        mListener.onEvent();
                    }
                }
            } else {
                // An empty queue or a normal head clears the barrier, so the same Message showing
                // up later counts as new.
                mBarrier = null;
            }
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
            // Nothing is rescheduled here, so any failure, such as the field being unreachable,
            // ends this monitor's checks.
            return;
        }
        // The handler is read once into a local because stop may null the field from another
        // thread.
        Handler handler = sHandler;
        if (handler != null) {
            handler.postDelayed(this::check, mCheckInterval);
        }
    }
}
