/*
 * Stand-in for the protobuf-nano messages of the effect resource (ovo) service
 * (field numbers follow field name order, see FieldOrderNano).
 */
package com.yy.ovo.web.bo.pb.nano;

import com.yy.protonano.FieldOrderNano;

public final class Lpfm2Ovo {
    /**
     * Field numbers come from name order rather than from a declared schema, as in generated nano
     * classes: here "code" sorts before "message", so code is field 1 and message field 2; adding
     * or renaming a field renumbers every field that sorts after it.
     */
    public static final class BaseResp extends FieldOrderNano {
        public int code;
        public String message = "";
    }
    public static final class SelectCommonReq extends FieldOrderNano {
        public String typeName = "";
        public String appid = "";
        public String hostname = "";
        public String os = "";
        public String version = "";
        public String hdid = "";
        public String uid = "";
        public String model = "";
        public String brand = "";
        public String templateId = "";
        public String sdkVersion = "";
        public String experiment = "";
        public String country = "";
        public String cpuModel = "";
    }
    public static final class SelectCommonResp extends FieldOrderNano {
        public BaseResp baseResp;
        public String data = "";
    }
    public static final class MultiTypeReq extends FieldOrderNano {
        public String[] typeNames = new String[0];
        public String appid = "";
        public String hostname = "";
        public String os = "";
        public String version = "";
        public String hdid = "";
        public String uid = "";
        public String model = "";
        public String brand = "";
        public String templateId = "";
        public String sdkVersion = "";
        public String experiment = "";
        public String country = "";
        public String cpuModel = "";
    }
    public static final class MultiTypeResp extends FieldOrderNano {
        public BaseResp baseResp;
        public String data = "";
    }
    public static final class EncSelectCommonReq extends FieldOrderNano {
        public String typeName = "";
        public String appid = "";
        public String hostname = "";
        public String language = "";
        public String data = "";
    }
    public static final class EncSelectCommonResp extends FieldOrderNano {
        public BaseResp baseResp;
        public String data = "";
    }
    public static final class EncMultiTypeReq extends FieldOrderNano {
        public String appid = "";
        public String hostname = "";
        public String language = "";
        public String data = "";
    }
    public static final class EncMultiTypeResp extends FieldOrderNano {
        public BaseResp baseResp;
        public String data = "";
    }
    public static final class UseEncryptResourceReq extends FieldOrderNano {
        public String data = "";
    }
    public static final class UseEncryptResourceResp extends FieldOrderNano {
        public BaseResp baseResp;
        public String data = "";
    }
    public static final class NoticeResource extends FieldOrderNano {
        public int resid;
        public String title = "";
        public String introduce = "";
        public String iconUrl = "";
        public long confUpdateTime;
        public int noticeType;
        public String popupUrl = "";
    }
    public static final class QueryNoticeResourceReq extends FieldOrderNano {
        public String appid = "";
        public String hostname = "";
    }
    public static final class QueryNoticeResourceResp extends FieldOrderNano {
        public BaseResp baseResp;
        public NoticeResource[] noticeResources = new NoticeResource[0];
        public String noticeTypes = "";
        public long tipBeginTime;
        public long tipDurationTime;
        public long tipIntervalTime;
    }
}
