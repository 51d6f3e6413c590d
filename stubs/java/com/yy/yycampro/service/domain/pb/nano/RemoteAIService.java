/*
 * Stand-in for the protobuf-nano messages of the remote AI service
 * (field numbers follow field name order, see FieldOrderNano).
 */
package com.yy.yycampro.service.domain.pb.nano;

import com.yy.protonano.FieldOrderNano;

public final class RemoteAIService {
    public static final class RemoteAIServicesRequest extends FieldOrderNano {
        public String context = "";
        public int timeout;
        public String action = "";
        public String traceid = "";
        public String extra = "";
    }
    public static final class RemoteAIServicesResponse extends FieldOrderNano {
        public int code;
        public String message = "";
        public String extra = "";
    }
}
