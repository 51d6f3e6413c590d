/*
 * Stand-in for the Baidu pass SDK's one-tap sign-in callback (each step is optional).
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.OneKeyLoginResult;

public abstract class OneKeyLoginCallback {
    public void available(OneKeyLoginResult result) {}
    public void unAvailable(OneKeyLoginResult result) {}
    public void onSuccess(OneKeyLoginResult result) {}
    public void onFail(OneKeyLoginResult result) {}
    public void onGuideProcess(OneKeyLoginResult result) {}
}
