/*
 * Stand-in for the Baidu pass SDK entry: one-tap sign-in is not available on this machine.
 */
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;

public class PassportSDK {
    private static final PassportSDK INSTANCE = new PassportSDK();

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public void loadOneKeyLogin(Context context, OneKeyLoginCallback callback) {
        OneKeyLoginResult result = new OneKeyLoginResult();
        result.setResultCode(-1);
        result.setResultMsg("one-tap sign-in not available");
        callback.onFail(result);
    }
}
