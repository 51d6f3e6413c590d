/*
 * Stand-in for the protocol SDK's manager, looked up as a service (no implementation is
 * registered here, so lookups find none and the callers skip their requests).
 */
package com.yyproto.api;

import com.yyproto.api.base.IWatcher;
import com.yyproto.api.svc.SvcRequest;

public interface IProtoMgr {
    ISvc getSvc();

    interface ISvc {
        void sendRequest(SvcRequest.SvcBaseReq req);

        void watch(IWatcher watcher);
    }
}
