/*
 * Stand-in for the protobuf-nano messages of the live assist file service
 * (field numbers follow field name order, see FieldOrderNano).
 */
package com.yy.lpfm2.livefile.domain.pb.nano;

import com.yy.protonano.FieldOrderNano;

public final class LiveAssistPB {
    public static final class GetBosTokeReq extends FieldOrderNano {
        public java.util.Map<String, String> extendInfo;
    }
    public static final class GetBosTokeRsp extends FieldOrderNano {
        public int result;
        public String ak = "";
        public String sk = "";
        public String st = "";
        public String bucket = "";
        public String endPoint = "";
        public String pathPrefix = "";
        public String fileName = "";
    }
}
