/*
 * Stand-in for the protobuf-nano messages of the live beauty settings service
 * (field numbers follow field name order, see FieldOrderNano).
 */
package com.yy.lpfm2.livebeautyconfig.domain.pb.nano;

import com.yy.protonano.FieldOrderNano;

public final class Lpfm2ClientLivebeautyconfig {
    public static final class BaseResp extends FieldOrderNano {
        public int code;
        public String message = "";
    }
    public static final class LiveBeautyConfig extends FieldOrderNano {
        public String data = "";
    }
    public static final class LiveBeautyConfigBackup extends FieldOrderNano {
        public long id;
        public String name = "";
        public long time;
        public String dataFlat = "";
        public String screenshotPic = "";
    }
    public static final class GetLiveBeautyConfigReq extends FieldOrderNano {
        public long uid;
        public String yyData = "";
        public String bdData = "";
        public long timestamp;
        public String sdkVersion = "";
        public String bizAppid = "";
    }
    public static final class GetLiveBeautyConfigResp extends FieldOrderNano {
        public BaseResp baseResp;
        public LiveBeautyConfig yyData;
        public LiveBeautyConfig yyDataFlat;
        public LiveBeautyConfig visualEffects;
        public int lastBeautyVersion;
        public int isDefaultConfig;
    }
    public static final class SetLiveBeautyConfigReq extends FieldOrderNano {
        public LiveBeautyConfig yyData;
        public LiveBeautyConfig yyDataFlat;
        public LiveBeautyConfig visualEffects;
        public int lastBeautyVersion;
        public String sdkVersion = "";
        public String bizAppid = "";
    }
    public static final class SetLiveBeautyConfigResp extends FieldOrderNano {
        public BaseResp baseResp;
    }
    public static final class BackupLiveBeautyConfigReq extends FieldOrderNano {
        public String bizAppid = "";
        public LiveBeautyConfigBackup backupData;
    }
    public static final class BackupLiveBeautyConfigResp extends FieldOrderNano {
        public BaseResp baseResp;
    }
    public static final class DelBackupLiveBeautyConfigReq extends FieldOrderNano {
        public String bizAppid = "";
        public long backupId;
    }
    public static final class DelBackupLiveBeautyConfigResp extends FieldOrderNano {
        public BaseResp baseResp;
    }
    public static final class GetBackupLiveBeautyConfigReq extends FieldOrderNano {
        public String bizAppid = "";
    }
    public static final class GetBackupLiveBeautyConfigResp extends FieldOrderNano {
        public BaseResp baseResp;
        public LiveBeautyConfigBackup[] backupData = new LiveBeautyConfigBackup[0];
    }
    public static final class OvoResource extends FieldOrderNano {
        public String id = "";
        public String type = "";
    }
    public static final class UploadUseOvoResourceReq extends FieldOrderNano {
        public String bizAppid = "";
        public OvoResource ovoResources;
    }
    public static final class UploadUseOvoResourceResp extends FieldOrderNano {
        public BaseResp baseResp;
    }
    public static final class OvoResourceUnitcast extends FieldOrderNano {
        public OvoResource ovoResources;
        public String msg = "";
    }
}
