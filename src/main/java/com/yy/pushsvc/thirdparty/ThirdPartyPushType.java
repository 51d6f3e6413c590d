/*
 * Push channel names and their masks (the table of PushTokenBindHdid). The vendors' own push
 * services give system tokens; GT, FCM and Umeng give third-party tokens.
 */
package com.yy.pushsvc.thirdparty;

import com.yy.pushsvc.report.PushTokenBindHdid;

import java.util.Arrays;
import java.util.List;

public class ThirdPartyPushType {
    private static final List<String> SYS_TYPES = Arrays.asList("Xiaomi", "HUAWEI", "HONOR", "OPPO", "vivo", "Meizu");
    private static final List<String> THIRD_PARTY_TYPES = Arrays.asList("GT", "FCM", "Umeng");

    public static boolean isSysTokenType(String type) {
        return SYS_TYPES.contains(type);
    }

    public static boolean isThirdpartyTokenType(String type) {
        return THIRD_PARTY_TYPES.contains(type);
    }

    /** The channel name of mask, or "" for an unknown mask. */
    public static String maskToChannel(int mask) {
        Object name = PushTokenBindHdid.getTokenMaskToType().get(mask);
        return name == null ? "" : String.valueOf(name);
    }

    /** The mask of a channel name, or 0 for an unknown name. */
    public static int channelToMask(String channel) {
        for (Object entry : PushTokenBindHdid.getTokenMaskToType().entrySet()) {
            java.util.Map.Entry<?, ?> e = (java.util.Map.Entry<?, ?>) entry;
            if (String.valueOf(e.getValue()).equals(channel)) return (Integer) e.getKey();
        }
        return 0;
    }
}
