/*
 * Stand-in for the protobuf-nano messages of the multi-platform streaming status service
 * (field numbers follow field name order, see FieldOrderNano).
 */
package com.yy.base.yycampro.interactive.game.domain.pb.nano;

import com.yy.protonano.FieldOrderNano;

public final class StreamingStatus {
    public static final class StreamingStatusCast extends FieldOrderNano {
        public long sessionId;
        public int eventType;
        public String targetId = "";
        public String eventId = "";
        public long seq;
        public long occurredAt;
        public String sessionStatus = "";
        public TargetState[] targets = new TargetState[0];
        public static final class TargetState extends FieldOrderNano {
            public String targetId = "";
            public String platform = "";
            public String pushStatus = "";
            public int retries;
            public boolean willRetry;
            public String errorCode = "";
            public String errorDetail = "";
        }
    }
}
