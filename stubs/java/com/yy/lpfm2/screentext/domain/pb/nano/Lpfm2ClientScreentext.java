/*
 * Stand-in for the protobuf-nano messages of the screen text service
 * (field numbers follow field name order, see FieldOrderNano).
 */
package com.yy.lpfm2.screentext.domain.pb.nano;

import com.yy.protonano.FieldOrderNano;

public final class Lpfm2ClientScreentext {
    public static final class BaseResp extends FieldOrderNano {
        public int code;
        public String message = "";
    }
    public static final class ScreenTextBaseReq extends FieldOrderNano {
        public String timestamp = "";
    }
    public static final class ScreenText extends FieldOrderNano {
        public String id = "";
        public String text = "";
        public String data = "";
        public String timestamp = "";
    }
    public static final class ScreenTextStatus extends FieldOrderNano {
        public String id = "";
        public int status;
    }
    public static final class SetScreenTextReq extends FieldOrderNano {
        public ScreenTextBaseReq baseReq;
        public int screenTextType;
        public ScreenText[] screenTexts = new ScreenText[0];
    }
    public static final class SetScreenTextResp extends FieldOrderNano {
        public BaseResp baseResp;
        public ScreenTextStatus[] screenTextStatus = new ScreenTextStatus[0];
    }
    public static final class CheckAvailableReq extends FieldOrderNano {
        public ScreenTextBaseReq baseReq;
        public int screenTextType;
    }
    public static final class CheckAvailableResp extends FieldOrderNano {
        public BaseResp baseResp;
    }
    public static final class AuditUnitcast extends FieldOrderNano {
        public int auditType;
        public String message = "";
        public ScreenText screenTextMsg;
    }
    public static final class ScreenTextBroadcast extends FieldOrderNano {
        public int screenTextType;
        public ScreenText[] screenTexts = new ScreenText[0];
    }
}
