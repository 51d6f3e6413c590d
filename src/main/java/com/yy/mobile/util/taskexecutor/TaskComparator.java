/*
 * Orders Runnables in a queue by ascending getPriority, so a task with priority 0 comes ahead of
 * one with 10.
 */
package com.yy.mobile.util.taskexecutor;

import java.util.Comparator;

import unnamed.Prioritized;

final class TaskComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        Runnable l = (Runnable) lhs;
        Runnable r = (Runnable) rhs;
        if (l instanceof Prioritized && r instanceof Prioritized) {
            int leftPriority = ((Prioritized) l).getPriority();
            int rightPriority = ((Prioritized) r).getPriority();
            int result = leftPriority - rightPriority;
            if (result == 0) {
                if (l instanceof FifoPriorityOptThreadPoolExecutor.LoadTask
                        && r instanceof FifoPriorityOptThreadPoolExecutor.LoadTask) {
                    result = 0;
                }
            }
            return result;
        }

        // A pair where either side is not Prioritized counts as a tie, which leaves their order to
        // the queue.
        return 0;
    }
}
