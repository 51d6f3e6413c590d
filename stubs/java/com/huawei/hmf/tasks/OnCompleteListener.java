/*
 * Stand-in for the Huawei task completion listener.
 */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
