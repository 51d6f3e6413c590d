/*
 * Stand-in for the Baidu pass SDK's account-state listener.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.SapiAccount;

public abstract class GlobalCallback {
    public void onNeedInitPassSdk() {}
    public void onValidateSuccess(SapiAccount account) {}
    public void onLogoutSuccess(SapiAccount account) {}
    public void onLoginStatusChange() {}
}
