/*
 * Runs as a daemon thread that polls ActivityManager every 5 seconds for this process being in the
 * not-responding state, and tells the listener once per episode. An episode starts when the state
 * first appears and ends when a poll no longer finds it, so an ANR seen on several polls fires
 * once. Interrupting the thread stops it.
 */
package com.yy.sdk.crashreport.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.yy.sdk.crashreport.Log;

import java.util.List;

/**
 * Polls the process error states every few seconds; when this process is reported as not
 * responding, the listener gets the state once per ANR.
 */
public class ANRDetector extends Thread {
    private static final String TAG = "ANRDetector";
    private static final long CHECK_INTERVAL_MS = 5000;

    public interface ANRListener {
        void onANRDetected(ActivityManager.ProcessErrorStateInfo processErrorStateInfo);
    }

    private final Context mContext;
    private final ANRListener mListener;
    /**
     * True when the last poll found this process not responding. Only this thread reads and writes
     * it.
     */
    private boolean mInAnr = false;

    public ANRDetector(Context context, ANRListener listener) {
        super("ANRDetector");
        setDaemon(true);
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    public void run() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        while (!isInterrupted()) {
            ActivityManager.ProcessErrorStateInfo found = null;
            List<ActivityManager.ProcessErrorStateInfo> states = am == null ? null : am.getProcessesInErrorState();
            if (states != null) {
                for (ActivityManager.ProcessErrorStateInfo state : states) {
                    if (state.pid == Process.myPid() && state.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        found = state;
                    }
                }
            }
            if (found != null && !mInAnr) {
                Log.w(TAG, "ANR detected: " + found.shortMsg);
                if (mListener != null) {
                    mListener.onANRDetected(found);
                }
            }
            // It is set after the check, so the listener fires only on the poll where the ANR
            // first appears.
            mInAnr = found != null;
            try {
                Thread.sleep(CHECK_INTERVAL_MS);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the thread.
                return;
            }
        }
    }
}
