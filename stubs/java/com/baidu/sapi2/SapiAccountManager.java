/*
 * Stand-in for the Baidu pass account manager: nobody is signed in, and the one-tap sign-in
 * service is not available on this machine.
 */
package com.baidu.sapi2;

import com.baidu.sapi2.callback.GlobalCallback;
import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private static GlobalCallback globalCallback;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public static void setGlobalCallback(GlobalCallback callback) {
        globalCallback = callback;
    }

    public static GlobalCallback getGlobalCallback() {
        return globalCallback;
    }

    /**
     * isLogin is fixed at false in this stub, whereas the Baidu pass SDK reports whether an
     * account session is stored.
     */
    public boolean isLogin() {
        return false;
    }

    public AccountService getAccountService() {
        return new AccountService();
    }

    public static class AccountService {
        public void getOneKeyLoginToken(OneKeyLoginCallback callback) {
            OneKeyLoginResult result = new OneKeyLoginResult();
            result.setResultCode(-1);
            result.setResultMsg("one-tap sign-in not available");
            callback.onFail(result);
        }
    }
}
