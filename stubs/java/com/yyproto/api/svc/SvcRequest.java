/*
 * Stand-in for the protocol SDK's service subscription requests.
 */
package com.yyproto.api.svc;

public class SvcRequest {
    public static class SvcBaseReq {
        public final int[] svcTypes;

        SvcBaseReq(int[] svcTypes) {
            this.svcTypes = svcTypes;
        }
    }

    public static class SvcSubscribeReq extends SvcBaseReq {
        public SvcSubscribeReq(int[] svcTypes) {
            super(svcTypes);
        }
    }

    public static class SvcCancelSubscribeReq extends SvcBaseReq {
        public SvcCancelSubscribeReq(int[] svcTypes) {
            super(svcTypes);
        }
    }
}
