/*
 * Stand-in for the sign-in SDK's event watcher.
 */
package com.yy.udbauth.yyproto.base;

public interface IAuthWatcher {
    void onEvent(AuthProtoEvent event);
}
