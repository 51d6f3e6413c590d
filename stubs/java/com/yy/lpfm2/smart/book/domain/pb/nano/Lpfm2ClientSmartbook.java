/*
 * Stand-in for the protobuf-nano messages of the smart book service
 * (field numbers follow field name order, see FieldOrderNano).
 */
package com.yy.lpfm2.smart.book.domain.pb.nano;

import com.yy.protonano.FieldOrderNano;

public final class Lpfm2ClientSmartbook {
    public static final class BaseResp extends FieldOrderNano {
        public int code;
        public String message = "";
    }
    public static final class LowQualityReq extends FieldOrderNano {
        public int type;
        public String data = "";
    }
    public static final class LowQualityRsp extends FieldOrderNano {
        public BaseResp baseResp;
    }
}
