/*
 * Stand-in for the sign-in SDK's report channel.
 */
package com.yy.udbauth.yyproto.report;

import com.yy.udbauth.yyproto.base.IAuthWatcher;

public interface IAuthReport {
    void watch(IAuthWatcher watcher);
}
