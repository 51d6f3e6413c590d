/*
 * Ends a repeated task (PushThreadPool.addScheduledTask) once its result says it is done.
 */
package com.yy.pushsvc.base;

public interface PushTaskCondition {
    boolean isTaskComplete(Object result);
}
