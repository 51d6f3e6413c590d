/*
 * Typed answers of the authentication service. A reply is the JSON text that answers an
 * AuthRequest: op_cmd names the request it answers (AuthRequest.OpCmd), and the common fields
 * uid, user, context, errcode, description, uiaction and switch_user sit beside the fields of the
 * request kind. toAuthEvent picks the event class from op_cmd; a reply marked timeout becomes a
 * TimeoutEvent while useSeparateTimeoutEvent is set. Unknown commands and unreadable data give null.
 */
package com.yy.udbauth;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthEvent {
    private static final String TAG = "AuthEvent";

    /**
     * Set through AuthSDK.setTimeoutMode; when false a timed-out reply comes as the event of its
     * request, with the timeout in errCode and description.
     */
    public static boolean useSeparateTimeoutEvent = false;

    /**
     * Parses the whole byte array as one JSON object, picks the event by op_cmd or the timeout
     * flag, and fills it; a missing op_cmd falls back to OP_INVALID_REQ before the choice.
     */
    public static AuthBaseEvent toAuthEvent(byte[] data) {
        if (data == null) return null;
        try {
            // The bytes are decoded with the platform default charset, and JSONObject throws
            // unless the text is a single JSON object, which the catch turns into null.
            JSONObject json = new JSONObject(new String(data));
            int op = json.optInt("op_cmd", AuthRequest.OpCmd.OP_INVALID_REQ);
            AuthBaseEvent event;
            // The timeout test comes before the op_cmd switch, so with the flag on, a reply such
            // as {"op_cmd":N,"timeout":true} becomes TimeoutEvent(N) with only the common fields,
            // for any N, even one newEvent would map to null; optBoolean also accepts the string
            // "true".
            if (useSeparateTimeoutEvent && json.optBoolean("timeout")) {
                event = new TimeoutEvent(op);
            } else {
                event = newEvent(op);
            }
            // A null from newEvent is returned without parsing; otherwise the chosen class's
            // unmarshall fills the event.
            if (event != null) event.unmarshall(json);
            return event;
        } catch (JSONException e) {
            Log.w(TAG, "toAuthEvent: " + e);
            return null;
        }
    }

    /**
     * Maps an op_cmd to a fresh, empty event: the six login commands share LoginEvent, the two
     * user-exist commands share ChkUserExistEvent, and every other value gives null, which
     * toAuthEvent returns as is.
     */
    private static AuthBaseEvent newEvent(int op) {
        switch (op) {
            case AuthRequest.OpCmd.OP_PASSWORD_LOGIN:
            case AuthRequest.OpCmd.OP_CREDIT_LOGIN:
            case AuthRequest.OpCmd.OP_TICKET_LOGIN:
            case AuthRequest.OpCmd.OP_THIRD_LOGIN:
            case AuthRequest.OpCmd.OP_SMS_REG_LOGIN:
            case AuthRequest.OpCmd.OP_QRCODE_LOGIN:
                return new LoginEvent();
            case AuthRequest.OpCmd.OP_ANONYMOUS_LOGIN:
                return new AnonymousEvent();
            case AuthRequest.OpCmd.OP_SEND_SMS:
                return new SendSmsEvent();
            case AuthRequest.OpCmd.OP_REFRESH_PIC:
                return new RefreshPicEvent();
            case AuthRequest.OpCmd.OP_VERIFY_SMSCODE:
                return new VerifySmsCodeEvent();
            case AuthRequest.OpCmd.OP_CHECK_USER_EXIST:
            case AuthRequest.OpCmd.OP_CK_USER_EXIST:
                return new ChkUserExistEvent();
            case AuthRequest.OpCmd.OP_QRCODE_CHECK:
                return new QRCodeCheckEvent();
            case AuthRequest.OpCmd.OP_QRCODE_CONFIRM:
                return new QRCodeConfirmEvent();
            case AuthRequest.OpCmd.OP_QRCODE_CANCEL:
                return new QRCodeCancelEvent();
            case AuthRequest.OpCmd.OP_OPEN_APP_CHECK:
                return new OpenCheckAppEvent();
            case AuthRequest.OpCmd.OP_OPEN_PWD_LOGIN:
            case AuthRequest.OpCmd.OP_OPEN_CREDIT_LOGIN:
                return new OpenLoginEvent();
            default:
                return null;
        }
    }

    /**
     * Fields shared by every answer; each subclass's unmarshall calls this one first, so these are
     * set before its own fields.
     */
    public static class AuthBaseEvent {
        /** "0" while nobody is signed in by this answer. */
        public String uid = "0";
        public String user = "";
        public String context = "";
        public int errCode;
        public String description = "";
        public int uiAction;
        public boolean mSwitchUser;

        protected void unmarshall(JSONObject json) {
            // uid defaults to "0" when absent, matching the field's initial value; the other
            // strings become "" through optString.
            uid = json.optString("uid", "0");
            user = json.optString("user");
            context = json.optString("context");
            // A missing or non-numeric errcode or uiaction reads as 0; numeric strings such as
            // "12" are converted.
            errCode = json.optInt("errcode");
            description = json.optString("description");
            uiAction = json.optInt("uiaction");
            // Only the text "true" sets this: a JSON true reads as "true" through optString, while
            // "TRUE", 1 or a missing field leave it false.
            mSwitchUser = "true".equals(json.optString("switch_user"));
        }
    }

    /** One further check the service asks for; data is Base64 text. */
    public static class NextVerify {
        public int strategy;
        public String data = "";
        public int dataType;

        @Override
        public String toString() {
            // data is not printed, only strategy and dataType.
            return "NextVerify{strategy=" + strategy + ", dataType=" + dataType + "}";
        }
    }

    /** An answer that may ask for further checks (next_verifies) before it goes on. */
    public static class AuthBaseVerifyEvent extends AuthBaseEvent {
        /**
         * True exactly when nextVerifies holds at least one parsed entry after unmarshall.
         */
        public boolean hasNextVerifies;
        public List<NextVerify> nextVerifies = new ArrayList<>();

        @Override
        protected void unmarshall(JSONObject json) {
            super.unmarshall(json);
            JSONArray array = json.optJSONArray("next_verifies");
            // Without a next_verifies array the list stays empty and hasNextVerifies keeps its
            // false default.
            if (array == null) return;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so [{...}, "x", {...}] yields two
                // checks.
                if (item == null) continue;
                NextVerify verify = new NextVerify();
                verify.strategy = item.optInt("strategy");
                verify.data = item.optString("data");
                verify.dataType = item.optInt("data_type");
                nextVerifies.add(verify);
            }
            // Set from the parsed entries, not the array's length: ["x"] gives an empty list and
            // false.
            hasNextVerifies = !nextVerifies.isEmpty();
        }
    }

    public static class ThirdPartyInfo {
        public String nickname;
        public String imageUrl;
    }

    public static class LoginEvent extends AuthBaseVerifyEvent {
        public String yyid = "";
        public int mUIMode;
        /**
         * Stays null unless the answer has a third_party_info object; inside it, a missing
         * nickname or image_url becomes "".
         */
        public ThirdPartyInfo thirdPartyInfo;

        @Override
        protected void unmarshall(JSONObject json) {
            super.unmarshall(json);
            yyid = json.optString("yyid");
            mUIMode = json.optInt("ui_mode");
            JSONObject third = json.optJSONObject("third_party_info");
            if (third != null) {
                thirdPartyInfo = new ThirdPartyInfo();
                thirdPartyInfo.nickname = third.optString("nickname");
                thirdPartyInfo.imageUrl = third.optString("image_url");
            }
        }
    }

    public static class AnonymousEvent extends AuthBaseEvent {
    }

    public static class OpenLoginEvent extends AuthBaseVerifyEvent {
    }

    public static class SendSmsEvent extends AuthBaseVerifyEvent {
    }

    public static class ChkUserExistEvent extends AuthBaseVerifyEvent {
    }

    public static class RefreshPicEvent extends AuthBaseEvent {
    }

    public static class OpenCheckAppEvent extends AuthBaseEvent {
    }

    public static class QRCodeCheckEvent extends AuthBaseEvent {
    }

    public static class QRCodeConfirmEvent extends AuthBaseEvent {
    }

    public static class QRCodeCancelEvent extends AuthBaseEvent {
    }

    public static class VerifySmsCodeEvent extends AuthBaseEvent {
        public String yyImagePath = "";
        public String yyNickName = "";
        public String bdImagePath = "";
        public String bdNickName = "";

        @Override
        protected void unmarshall(JSONObject json) {
            // Fills the common fields, then the four profile strings, each "" when its key is
            // missing.
            super.unmarshall(json);
            yyImagePath = json.optString("yy_image_path");
            yyNickName = json.optString("yy_nickname");
            bdImagePath = json.optString("bd_image_path");
            bdNickName = json.optString("bd_nickname");
        }
    }

    /** A request that got no answer in time; opCmd tells which one. */
    public static class TimeoutEvent extends AuthBaseEvent {
        /**
         * The op_cmd of the timed-out reply, kept as sent even when newEvent has no case for it; a
         * reply without op_cmd stores OP_INVALID_REQ.
         */
        public final int opCmd;

        public TimeoutEvent(int opCmd) {
            this.opCmd = opCmd;
        }

        public boolean isCreditTimeout() {
            // Compares with OP_CREDIT_LOGIN only; the other login commands that also map to
            // LoginEvent give false.
            return opCmd == AuthRequest.OpCmd.OP_CREDIT_LOGIN;
        }
    }
}
