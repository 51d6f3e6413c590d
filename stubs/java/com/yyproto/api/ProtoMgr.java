/*
 * Stand-in for the protocol SDK's manager: there is no server, so the service channel never
 * connects. Subscription requests go nowhere and watchers never receive an event.
 */
package com.yyproto.api;

import com.yyproto.api.base.IWatcher;
import com.yyproto.api.svc.SvcRequest;

public final class ProtoMgr implements IProtoMgr {
    private final ISvc svc = new ISvc() {
        @Override
        public void sendRequest(SvcRequest.SvcBaseReq req) {
        }

        @Override
        public void watch(IWatcher watcher) {
        }
    };

    @Override
    public ISvc getSvc() {
        return svc;
    }
}
