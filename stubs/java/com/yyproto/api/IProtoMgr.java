/*
 * Stand-in for the protocol SDK's manager, looked up as a service; IProtoMgr$$AxisBinder hands
 * out ProtoMgr, whose service channel never connects.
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
