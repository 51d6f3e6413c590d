/*
 * Stand-in for the protocol SDK's service events.
 */
package com.yyproto.api.svc;

public class SvcEvent {
    public static class ETSvcData {
        public int mSvcType;
        public byte[] mData;
    }

    public static class ETSvcSubscribeRes {
    }

    public static class ETSvcChannelState {
    }
}
