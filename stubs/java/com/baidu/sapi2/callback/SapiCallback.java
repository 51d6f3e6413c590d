/*
 * Stand-in for the Baidu pass SDK's request callback.
 */
package com.baidu.sapi2.callback;

public interface SapiCallback<R> {
    void onSuccess(R result);

    void onFailure(R result);

    void onStart();

    void onFinish();
}
