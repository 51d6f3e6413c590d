/*
 * The login channel of the auth SDK (AuthSDK.getLogin, AuthLoginImpl): watchers get its events
 * (AuthLoginEvent), sendRequest hands a request on and answers 0 when it was taken, -1 for none.
 */
package com.yy.udbauth.yyproto.outlet;

import com.yy.udbauth.yyproto.base.AuthProtoReq;
import com.yy.udbauth.yyproto.base.IAuthWatcher;

public interface IAuthLogin {
    void watch(IAuthWatcher watcher);

    void revoke(IAuthWatcher watcher);

    byte[] getPasswdSha1(String passwd);

    int sendRequest(AuthProtoReq request);
}
