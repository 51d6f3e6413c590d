package com.yy.sdk.crashreport.anr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Samples one thread's stack at the sampler's interval and keeps the last MAX_ENTRIES samples by
 * sample time, so a caton (a long main-thread stall) can be explained by the stacks taken during
 * it. CatonChecker creates it for the main thread.
 */
public class StackSampler extends AbstractSampler {
    private static final int MAX_ENTRIES = 100;

    private final Thread mThread;
    /** Sample time (ms) to the stack text, oldest first. */
    private final LinkedHashMap<Long, String> mStackMap = new LinkedHashMap<>();

    StackSampler(Thread thread, long sampleInterval) {
        super(sampleInterval);
        mThread = thread;
    }

    @Override
    public void doSample() {
        StringBuilder stack = new StringBuilder();
        for (StackTraceElement element : mThread.getStackTrace()) {
            stack.append(element.toString()).append("\r\n");
        }
        synchronized (mStackMap) {
            if (mStackMap.size() == MAX_ENTRIES) {
                mStackMap.remove(mStackMap.keySet().iterator().next());
            }
            mStackMap.put(System.currentTimeMillis(), stack.toString());
        }
    }

    /** The stacks sampled between startTime and endTime, as they were taken. */
    public ArrayList<String> getOriStackEntries(long startTime, long endTime) {
        ArrayList<String> result = new ArrayList<>();
        synchronized (mStackMap) {
            for (Map.Entry<Long, String> entry : mStackMap.entrySet()) {
                if (startTime < entry.getKey() && entry.getKey() < endTime) {
                    result.add(entry.getValue());
                }
            }
        }
        return result;
    }

    /** The same stacks, each headed by its sample time. */
    public ArrayList<String> getThreadStackEntries(long startTime, long endTime) {
        ArrayList<String> result = new ArrayList<>();
        synchronized (mStackMap) {
            for (Map.Entry<Long, String> entry : mStackMap.entrySet()) {
                if (startTime < entry.getKey() && entry.getKey() < endTime) {
                    result.add(entry.getKey() + "\r\n" + entry.getValue());
                }
            }
        }
        return result;
    }
}
