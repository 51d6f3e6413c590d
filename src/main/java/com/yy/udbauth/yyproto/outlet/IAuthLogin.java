/*
 * The login channel of the auth SDK (AuthSDK.getLogin): watchers get its events (AuthLoginEvent),
 * sendRequest hands a request on and answers 0 when it was taken.
 */
package com.yy.udbauth.yyproto.outlet;

import com.yy.udbauth.yyproto.base.AuthProtoReq;
import com.yy.udbauth.yyproto.base.IAuthWatcher;

public interface IAuthLogin {
    void watch(IAuthWatcher watcher);

    int sendRequest(AuthProtoReq request);
}
