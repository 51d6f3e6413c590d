/*
 * Process-wide access point, through getIns(), to one lazily created StackSampler that samples the
 * main thread. start() sets the interval and starts sampling once. The two getters return the
 * entries that sampler recorded between two times. The constructor is public, so other instances
 * with their own samplers can also be made.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class CatonChecker {
    public final static String TAG = "CatonChecker";
    public static final long DEFAULT_SAMPLE_INTERVAL = 1000;

    private static CatonChecker s_INS;

    final Object mStackSamplerLock = new Object();
    /**
     * Volatile so the double-checked lock in getStackSampler never hands out a partly built
     * sampler.
     */
    private volatile StackSampler mStackSampler = null;
    private boolean mMonitorStarted = false;

    public CatonChecker() {
        Log.i(TAG, "caton init, use 3.1.30-shared");
    }

    public interface ANRListener {
        void onAppAnr(String reason);
    }

    public ArrayList<String> getOriStackEntries(long startTime, long endTime) {
        return getStackSampler().getOriStackEntries(startTime, endTime);
    }

    public static synchronized CatonChecker getIns() {
        if (s_INS == null) {
            s_INS = new CatonChecker();
        }
        return s_INS;
    }


    public ArrayList<String> getThreadStackEntries(long startTime, long endTime) {
        return getStackSampler().getThreadStackEntries(startTime, endTime);
    }


    public StackSampler getStackSampler() {
        if (mStackSampler == null) {
            synchronized (mStackSamplerLock) {
                if (mStackSampler == null) {
                    // Created with the 1000 ms default; start() overrides the interval before
                    // sampling begins.
                    mStackSampler = new StackSampler(Looper.getMainLooper().getThread(), DEFAULT_SAMPLE_INTERVAL);
                }
            }

        }
        return mStackSampler;
    }

    public void setSampleInterval(long sampleInterval) {
        getStackSampler().setSampleInterval(sampleInterval);
    }

    public synchronized void start(long sampleInterval) {
        // A second start() is ignored even with a different interval; setSampleInterval can still
        // change it.
        if (mMonitorStarted) {
            return;
        }
        mMonitorStarted = true;
        // The interval is set before start() so the very first scheduling already uses it.
        getStackSampler().setSampleInterval(sampleInterval);
        getStackSampler().start();
    }

}
