/*
 * Stand-in for the protobuf-nano messages of the membership service
 * (field numbers follow field name order, see FieldOrderNano).
 */
package com.yy.lpfm2.live.membership.domain.promotion.nano;

import com.yy.protonano.FieldOrderNano;

public final class Lpfm2LiveMembershipClient {
    public static final class MembershipNoticeUnicast extends FieldOrderNano {
        public long uid;
        public int noticeType;
        public String message = "";
    }
}
