/*
 * Stand-in for the WeChat mini-program launch request and response.
 */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Req and Resp have no checkArgs or bundle methods, unlike the WeChat SDK's.
 */
public final class WXLaunchMiniProgram {
    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public int miniprogramType;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM;
        }
    }

    public static class Resp extends BaseResp {
        public String extMsg;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM;
        }
    }
}
