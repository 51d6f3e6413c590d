/*
 * Recognises Xiaomi push content that arrives wrapped in the "bd" form and unwraps it. Wrapped
 * content is a JSON object whose "bdpush" field holds the push message itself (msgid, pushid,
 * payload), as a JSON object or as JSON text. Written from its only caller,
 * PushXiaomiPushReceiver: a click on wrapped content dispatches the unwrapped message, and a
 * wrapped pass-through message is not dispatched.
 */
package com.yy.pushsvc.thirdparty;

import org.json.JSONObject;

final class PushMsgCheckHelper {
    private static final String KEY_BD_PUSH = "bdpush";

    private PushMsgCheckHelper() {
    }

    /** True when the content is a JSON object carrying the "bdpush" field; anything else is false. */
    static boolean isBdPush(String content) {
        if (content == null) {
            return false;
        }
        try {
            return new JSONObject(content).has(KEY_BD_PUSH);
        } catch (Exception e) {
            return false;
        }
    }

    /** The wrapped message as text, or null when the content holds none. */
    static String parseBdPush(String content) {
        try {
            JSONObject wrapped = new JSONObject(content);
            return wrapped.isNull(KEY_BD_PUSH) ? null : wrapped.optString(KEY_BD_PUSH);
        } catch (Exception e) {
            return null;
        }
    }
}
