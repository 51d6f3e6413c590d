/*
 * Stand-in for the protobuf-nano messages of the live info service
 * (field numbers follow field name order, see FieldOrderNano).
 */
package com.yy.lpfm2.clientproto.nano;

import com.yy.protonano.FieldOrderNano;

public final class Lpfm2ClientLiveinfo {
    public static final class PictureAuditUnicast extends FieldOrderNano {
        public String serail = "";
        public int status;
    }
}
