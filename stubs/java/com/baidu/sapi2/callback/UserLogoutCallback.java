/*
 * Stand-in for the Baidu pass SDK's sign-out callback.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public interface UserLogoutCallback {
    void onSuccess(SapiResult result);

    void onFailure(SapiResult result);
}
