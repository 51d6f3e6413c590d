/*
 * Runs a subclass's doSample() again and again on one background handler thread that every sampler
 * instance shares. start() posts the runnable at once, and after each sample the runnable posts
 * itself again after mSampleInterval for as long as mShouldSample stays true. stop() clears the
 * flag and removes the pending post. The runnable checks the flag while holding the same monitor
 * as start() and stop(), so a stop issued during doSample() keeps the next post from being made.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class AbstractSampler {
    /**
     * Static, so all samplers share this one thread and their samples run one after another, never
     * at the same time.
     */
    private static HandlerThreadWrapper sLoopThread = new HandlerThreadWrapper("loop");

    protected AtomicBoolean mShouldSample = new AtomicBoolean(false);

    protected long mSampleInterval;
    private static final int DEFAULT_SAMPLE_INTERVAL = 1000;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doSample();

            synchronized (AbstractSampler.this) {
                if (mShouldSample.get()) {
                    // Removing before posting keeps at most one copy pending. The interval is read
                    // again on each post, so a change made by setSampleInterval applies from the
                    // next round.
                    sLoopThread.getHandler().removeCallbacks(mRunnable);
                    sLoopThread.getHandler().postDelayed(mRunnable, mSampleInterval);
                }
            }
        }
    };

    public AbstractSampler(long sampleInterval) {
        // Only zero is replaced by the 1000 ms default; any other value, negatives included, is
        // kept as given.
        mSampleInterval = 0 == sampleInterval ? DEFAULT_SAMPLE_INTERVAL : sampleInterval;
    }

    public abstract void doSample();

    public void setSampleInterval(long sampleInterval) {
        // Values under 10 fall back to 1000 ms instead of being raised to 10, so 5 gives 1000 and
        // 10 gives 10.
        if (sampleInterval < 10) {
            mSampleInterval = DEFAULT_SAMPLE_INTERVAL;
            return;
        }
        mSampleInterval = sampleInterval;
    }

    public synchronized void start() {
        if (mShouldSample.get()) {
            return;
        }
        mShouldSample.set(true);
        // A start() that follows stop() leaves no stale delayed post behind, and the first sample
        // runs without delay.
        sLoopThread.getHandler().removeCallbacks(mRunnable);
        sLoopThread.getHandler().post(mRunnable);
    }

    public synchronized void stop() {
        if (!mShouldSample.get()) {
            return;
        }
        mShouldSample.set(false);
        sLoopThread.getHandler().removeCallbacks(mRunnable);
    }


    public static class HandlerThreadWrapper {

        private Handler handler = null;

        public HandlerThreadWrapper(String name) {
            HandlerThread handlerThread = new HandlerThread("AnrChecker-" + name);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        public Handler getHandler() {
            return handler;
        }

    }
}
