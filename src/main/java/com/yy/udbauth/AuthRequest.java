/*
 * Builds the JSON request messages sent to the authentication service. Each nested request class
 * keeps its inputs in public fields. Its marshall() writes them into a section object, attaches
 * that section under a fixed key of the shared root object, and then calls AuthBaseReq.marshall(),
 * which adds op_cmd, switch_user and json_ver and turns the root into bytes. Most login-style
 * requests also write a request-log entry through LogHelper before returning. Every write goes
 * through the static put helpers, so a JSONException never escapes marshall(); OpCmd supplies the
 * command numbers and STRATEGY the flags carried in the strategy fields.
 */
package com.yy.udbauth;

import com.yy.udbauth.log.LogHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; it groups the request types together with the two put helpers they
 * all share.
 */
public class AuthRequest {
    /**
     * Catches JSONException and only prints its stack trace, so marshall() methods never need to
     * handle the checked exception. With org.json, putting a null value removes the key instead of
     * storing it, so every optional field left null in the classes below is left out of the
     * message rather than sent as null.
     */
    public static void put(JSONObject object, String key, String value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the string overload but nests a whole object; used to hang each request's section
     * off the root and to attach the extend objects.
     */
    public static void put(JSONObject object, String key, JSONObject value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Command numbers, sent as the decimal string op_cmd by AuthBaseReq.marshall(). They are
     * neither in declaration order nor contiguous, so each value must be kept exactly as it is.
     * OP_SMS_REG_LOGIN is shared by SmsRegloginReq and RegisterReq, which are told apart only by
     * the type field inside their sms_reglogin section.
     */
    public interface OpCmd {
        /**
         * Returned by the base opCmd(), so a request class that does not override opCmd() marshals
         * with op_cmd "-1".
         */
        int OP_INVALID_REQ = -1;
        int OP_PASSWORD_LOGIN = 1;
        int OP_CHECK_SMS_UP = 11;
        int OP_CREDIT_LOGIN = 2;
        int OP_TICKET_LOGIN = 3;
        int OP_SEND_SMS = 4;
        int OP_THIRD_LOGIN = 13;
        int OP_SMS_REG_LOGIN = 5;
        int OP_REFRESH_PIC = 7;
        int OP_SMS_MOD_PWD = 6;
        int OP_QUERY = 8;
        int OP_QUICK_MOD_PWD = 9;
        int OP_LOG_REPORT = 10;
        int OP_VERIFY_SMSCODE = 12;
        int OP_CANCEL = 15;
        int OP_CHECK_MOD_PWD = 16;
        int OP_CHECK_REGISTER = 17;
        int OP_CHECK_USER_EXIST = 18;
        int OP_ANONYMOUS_LOGIN = 19;
        int OP_QRCODE_LOGIN = 14;
        int OP_QRCODE_CHECK = 20;
        int OP_QRCODE_CONFIRM = 21;
        int OP_QRCODE_CANCEL = 22;
        int OP_OPEN_APP_CHECK = 100;
        int OP_OPEN_PWD_LOGIN = 101;
        int OP_OPEN_CREDIT_LOGIN = 102;
        int OP_CK_USER_EXIST = 24;
    }

    /**
     * SMS-code request that always writes type 0 in its sms_reglogin section; RegisterReq uses the
     * same key and command number but writes type 1.
     */
    public static class SmsRegloginReq extends AuthBaseReq {
        private static final long serialVersionUID = -5185074958697095217L;
        public static final int OP_CMD = OpCmd.OP_SMS_REG_LOGIN;
        /**
         * Values of the section's type field, written as the strings "0" and "1". This class
         * writes only TYPE_REGISTER_AND_LOGIN and matches on it in isSmsRegloginReq.
         */
        protected static final int TYPE_REGISTER_AND_LOGIN = 0;
        protected static final int TYPE_REGISTER_ONLY = 1;
        public String mobile;
        public String smsCode;
        public String passwordSha1;
        public String context;
        public boolean bindMobile;

        /**
         * Leaves passwordSha1 null, so put drops the password key and the section carries only
         * mobile, sms_code, type, context and bind_mobile.
         */
        public SmsRegloginReq(String mobile, String smsCode, String context) {
            this.mobile = mobile;
            this.smsCode = smsCode;
            passwordSha1 = null;
            this.context = context;
        }

        public SmsRegloginReq(String mobile, String smsCode, String passwordSha1, String context) {
            this.mobile = mobile;
            this.smsCode = smsCode;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        /**
         * Sets the inherited flag that AuthBaseReq.marshall() sends as switch_user; request
         * classes without such a setter always send "false".
         */
        public void setSwitchUser(boolean set) {
            mSwitchUser = set;
        }

        /**
         * Returns true only when the text parses, has an sms_reglogin object, and that object's
         * type reads as 0. A parse error, a missing section or a missing or non-numeric type is
         * caught and yields false. org.json's getInt also accepts a numeric string, so the "0"
         * written by marshall() matches.
         */
        public static boolean isSmsRegloginReq(String json) {
            boolean result = false;
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject smsRegloginCheckJson = jsonObject.getJSONObject("sms_reglogin");
                if (smsRegloginCheckJson.getInt("type") == TYPE_REGISTER_AND_LOGIN) {
                    result = true;
                }
            } catch (JSONException e) {
            }
            return result;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            // The section is filled first and then attached to the root; the common fields and the
            // serialization happen afterwards in the base class.
            JSONObject smsRegObject = new JSONObject();
            AuthRequest.put(smsRegObject, "mobile", mobile);
            AuthRequest.put(smsRegObject, "sms_code", smsCode);
            AuthRequest.put(smsRegObject, "password", passwordSha1);

            /*
             * type,0--短信验证码登陆或自动注册 1--仅注册
			 */
            String type = Integer.toString(TYPE_REGISTER_AND_LOGIN);
            AuthRequest.put(smsRegObject, "type", type);

            AuthRequest.put(smsRegObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "sms_reglogin", smsRegObject);
            // Sent as the string "true" or "false" rather than a JSON boolean, the same way as the
            // other flags in this file.
            String bm = !bindMobile ? "false" : "true";
            AuthRequest.put(smsRegObject, "bind_mobile", bm);

            // The log entry takes the app id from Global and the mobile number as the account. It
            // is written on every marshall() call, so marshalling the same request twice logs it
            // twice.
            String logFrom = Global.getAppId();
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, mobile, "0",
                    Integer.toString(OP_CMD), null, context, "0",
                    null);

            // Must stay last: the base call adds the common fields and serializes the whole root,
            // so anything put after it would be missing from the returned bytes.
            return super.marshall();
        }
    }

    /**
     * QR-code cancel request. The cancel, confirm and check classes all write qrid, mob_context
     * and context, and differ only in command number and section key.
     */
    public static class QRCodeCancelReq extends AuthBaseReq {
        private static final long serialVersionUID = 69345154326532964L;
        public static final int OP_CMD = OpCmd.OP_QRCODE_CANCEL;

        public String qrId;
        public String mobContext;
        public String context;

        public QRCodeCancelReq(String qrId, String context) {
            // Delegates with a null mobContext, so mob_context is left out of the message.
            this(qrId, null, context);
        }

        public QRCodeCancelReq(String qrId, String mobContext, String context) {
            this.qrId = qrId;
            this.mobContext = mobContext;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            // Fields left null are dropped by put, so a missing qrId yields a section containing
            // only the keys that were set.
            JSONObject qrObject = new JSONObject();
            AuthRequest.put(qrObject, "qrid", qrId);
            AuthRequest.put(qrObject, "mob_context", mobContext);
            AuthRequest.put(qrObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "qrcode_cancel", qrObject);
            return super.marshall();
        }
    }

    /**
     * Same field layout as QRCodeCancelReq, sent under qrcode_confirm with OP_QRCODE_CONFIRM.
     */
    public static class QRCodeConfirmReq extends AuthBaseReq {
        private static final long serialVersionUID = 69345120099296736L;
        public static final int OP_CMD = OpCmd.OP_QRCODE_CONFIRM;

        public String qrId;
        public String mobContext;
        public String context;

        public QRCodeConfirmReq(String qrId, String context) {
            // Delegates with a null mobContext, which omits mob_context from the section.
            this(qrId, null, context);
        }

        public QRCodeConfirmReq(String qrId, String mobContext, String context) {
            this.qrId = qrId;
            this.mobContext = mobContext;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject qrObject = new JSONObject();
            AuthRequest.put(qrObject, "qrid", qrId);
            AuthRequest.put(qrObject, "mob_context", mobContext);
            AuthRequest.put(qrObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "qrcode_confirm", qrObject);
            return super.marshall();
        }
    }

    /**
     * Same layout again, sent under qrcode_check. Only the three-argument constructor exists, so
     * callers pass mobContext explicitly, possibly null.
     */
    public static class QRCodeCheckReq extends AuthBaseReq {
        private static final long serialVersionUID = 694602094009928456L;
        public static final int OP_CMD = OpCmd.OP_QRCODE_CHECK;

        public String qrId;
        public String mobContext;
        public String context;

        public QRCodeCheckReq(String qrId, String mobContext, String context) {
            this.qrId = qrId;
            this.mobContext = mobContext;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject qrObject = new JSONObject();
            AuthRequest.put(qrObject, "qrid", qrId);
            AuthRequest.put(qrObject, "mob_context", mobContext);
            AuthRequest.put(qrObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "qrcode_check", qrObject);
            return super.marshall();
        }
    }

    /**
     * QR-code login request that carries login data together with a strategy flag set and its
     * token.
     */
    public static class QRCodeLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = 693451564546136L;
        public static final int OP_CMD = OpCmd.OP_QRCODE_LOGIN;

        public String loginData;
        public int strategy;
        public String strategyToken;
        public String context;

        public QRCodeLoginReq(String loginData, int strategy, String strategyToken,
                String context) {
            this.loginData = loginData;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject qrObject = new JSONObject();
            AuthRequest.put(qrObject, "login_data", loginData);
            // The int strategy is sent as a decimal string; for example, STRATEGY.PICCODE gives
            // "1", and PICCODE combined with SMSCODE gives "9".
            AuthRequest.put(qrObject, "strategy", Integer.toString(strategy));
            AuthRequest.put(qrObject, "stra_token", strategyToken);
            AuthRequest.put(qrObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "qrcode_login", qrObject);
            return super.marshall();
        }
    }

    /**
     * Anonymous login carrying only a picture code and the context.
     */
    public static class AnonymousReq extends AuthBaseReq {
        private static final long serialVersionUID = -780986970448978975L;
        public static final int OP_CMD = OpCmd.OP_ANONYMOUS_LOGIN;

        public String picCode;
        public String context;

        /**
         * Takes context first and picCode second, unlike most constructors here, which take
         * context last; swapping the arguments compiles silently because both are Strings.
         */
        public AnonymousReq(String context, String picCode) {
            this.context = context;
            this.picCode = picCode;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject anonymousObject = new JSONObject();
            AuthRequest.put(anonymousObject, "piccode", picCode);
            AuthRequest.put(anonymousObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "anonymous_login", anonymousObject);
            return super.marshall();
        }
    }

    /**
     * Cancel request whose section holds only the context string, under cancel_req.
     */
    public static class CancelReq extends AuthBaseReq {
        private static final long serialVersionUID = -7809869704419138693L;
        public static final int OP_CMD = OpCmd.OP_CANCEL;

        public String context;

        public CancelReq(String context) {
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject cancelObject = new JSONObject();

            AuthRequest.put(cancelObject, "context", context);
            AuthRequest.put(getParentJsonObject(), "cancel_req", cancelObject);
            return super.marshall();
        }
    }

    /**
     * Sends a user under check_reg together with the context.
     */
    public static class CheckRegisterReq extends AuthBaseReq {
        private static final long serialVersionUID = -1732455313478789789L;
        public static final int OP_CMD = OpCmd.OP_CHECK_REGISTER;

        public String user;
        public String context;

        public CheckRegisterReq(String user, String context) {
            this.user = user;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject userObject = new JSONObject();

            AuthRequest.put(userObject, "user", user);
            AuthRequest.put(userObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "check_reg", userObject);
            return super.marshall();
        }
    }

    /**
     * Same two-field shape as CheckRegisterReq, sent under check_modpwd with OP_CHECK_MOD_PWD.
     */
    public static class CheckModPwdReq extends AuthBaseReq {
        private static final long serialVersionUID = -1732455313478844972L;
        public static final int OP_CMD = OpCmd.OP_CHECK_MOD_PWD;
        public String user;
        public String context;

        public CheckModPwdReq(String user, String context) {
            this.user = user;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject modPwdObject = new JSONObject();
            AuthRequest.put(modPwdObject, "user", user);
            AuthRequest.put(modPwdObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "check_modpwd", modPwdObject);
            return super.marshall();
        }
    }

    /**
     * Verifies an SMS code for a user, with an optional map of extra string pairs sent as a nested
     * extend object.
     */
    public static class VerifySmsCodeReq extends AuthBaseReq {
        private static final long serialVersionUID = -5620158068709905833L;
        public static final int OP_CMD = OpCmd.OP_VERIFY_SMSCODE;

        public String user;
        public String smsCode;
        public String context;
        /**
         * Null unless passed in or created by setBdVerifySms(); marshall() turns null into an
         * empty object.
         */
        public Map<String, String> extend = null;

        public VerifySmsCodeReq(String user, String smsCode, String context) {
            this.user = user;
            this.smsCode = smsCode;
            this.context = context;
        }

        public VerifySmsCodeReq(String user, String smsCode, String context,
                Map<String, String> extend) {
            this.user = user;
            this.smsCode = smsCode;
            this.context = context;
            this.extend = extend;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        /**
         * Creates the map on first use. If a map was given to the constructor, the flag is written
         * into that same caller-owned map. Repeated calls just overwrite the one key.
         */
        public void setBdVerifySms() {
            if (extend == null) {
                extend = new HashMap<String, String>();
            }
            extend.put("bdverifysms", "true");
        }

        @Override
        public byte[] marshall() {
            JSONObject verifyObject = new JSONObject();
            AuthRequest.put(verifyObject, "user", user);
            AuthRequest.put(verifyObject, "smscode", smsCode);
            AuthRequest.put(verifyObject, "context", context);

            JSONObject extendJson = new JSONObject();
            // The extend key is always present: an empty object when the map is null, otherwise an
            // object built from the map's entries at marshall time. For example, after
            // setBdVerifySms() it is {"bdverifysms":"true"}.
            AuthRequest.put(verifyObject, "extend",
                    extend != null ? new JSONObject(extend) : extendJson);

            AuthRequest.put(getParentJsonObject(), "verify_smscode", verifyObject);

            return super.marshall();
        }
    }

    /**
     * Third-party token login with many optional string fields; any field still null at marshall
     * time is dropped by put.
     */
    public static class ThirdPartyLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -8544219987024705511L;
        public static final int OP_CMD = OpCmd.OP_THIRD_LOGIN;

        public String source;
        public String thirdSubSystem;
        public String requestType;
        public String tokenId;
        public String context;
        public String thirdAppkey;
        public String partnerUid;
        public String flowId;
        public String reserve1;
        public String reserve2;
        public String reserve3;
        public String tokenSecret;
        public String enable_bind_mobile;
        public String oauthType;
        public String oauthUrl;
        public String loginType;
        public String channel;
        public String op_appid;
        public String one_key_sdk_version;
        /**
         * Defaults to 0, which equals STRATEGY.NONE; the five-argument constructor keeps this
         * default.
         */
        public int strategy = 0;
        public String stra_token;
        public String rebind;
        public boolean bindMobile;
        public String bdyyMobile;
        public String operator;
        public String cu_version;
        public String mobile_login_unified_flag;

        /**
         * Extra pairs, sent only when the map is non-null and non-empty. Unlike the extend objects
         * in other classes, they are sent as JSON text in a string under extend_json: a map {a=1}
         * becomes the string {"a":"1"}, not a nested object.
         */
        public Map<String, String> extendMap = null;

        public void setSwitchUser(boolean set) {
            mSwitchUser = set;
        }

        /**
         * Leaves every field null, false or 0, so the caller must fill the public fields before
         * calling marshall().
         */
        public ThirdPartyLoginReq() {
        }

        /**
         * Full form including strategy and its token; the shorter constructor below leaves both
         * unset.
         */
        public ThirdPartyLoginReq(String source, String thirdSubSystem, String requestType,
                String tokenId, int strategy, String stra_token, String context) {
            this.source = source;
            this.thirdSubSystem = thirdSubSystem;
            this.requestType = requestType;
            this.tokenId = tokenId;
            this.strategy = strategy;
            this.stra_token = stra_token;
            this.context = context;
        }

        public ThirdPartyLoginReq(String source, String thirdSubSystem, String requestType,
                String tokenId, String context) {
            this.source = source;
            this.thirdSubSystem = thirdSubSystem;
            this.requestType = requestType;
            this.tokenId = tokenId;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject thirdpartyObject = new JSONObject();
            AuthRequest.put(thirdpartyObject, "source", source);
            AuthRequest.put(thirdpartyObject, "third_sub_sys", thirdSubSystem);
            AuthRequest.put(thirdpartyObject, "request_type", requestType);
            AuthRequest.put(thirdpartyObject, "tokenid", tokenId);
            AuthRequest.put(thirdpartyObject, "third_appkey", thirdAppkey);
            AuthRequest.put(thirdpartyObject, "partner_uid", partnerUid);
            AuthRequest.put(thirdpartyObject, "token_secret", tokenSecret);
            AuthRequest.put(thirdpartyObject, "oauth_url", oauthUrl);
            AuthRequest.put(thirdpartyObject, "channel", channel);
            AuthRequest.put(thirdpartyObject, "oauth_type", oauthType);
            AuthRequest.put(thirdpartyObject, "flowid", flowId);
            AuthRequest.put(thirdpartyObject, "reserve1", reserve1);
            AuthRequest.put(thirdpartyObject, "reserve2", reserve2);
            AuthRequest.put(thirdpartyObject, "reserve3", reserve3);
            AuthRequest.put(thirdpartyObject, "context", context);
            AuthRequest.put(thirdpartyObject, "third_login_type", loginType);

            AuthRequest.put(thirdpartyObject, "stra_token", stra_token);
            // Written on every call, unlike the null-dropped strings, so the section always has
            // strategy, at least "0".
            AuthRequest.put(thirdpartyObject, "strategy", Integer.toString(strategy));
            AuthRequest.put(thirdpartyObject, "rebind", rebind);
            // The primitive flag is always written, as "true" or "false".
            String bm = !bindMobile ? "false" : "true";
            AuthRequest.put(thirdpartyObject, "bind_mobile", bm);
            AuthRequest.put(thirdpartyObject, "bdyy_mobile", bdyyMobile);
            AuthRequest.put(thirdpartyObject, "operator", operator);
            AuthRequest.put(thirdpartyObject, "cu_version", cu_version);
            AuthRequest.put(thirdpartyObject, "one_key_sdk_version", one_key_sdk_version);// 一键登录sdk版本
            AuthRequest.put(thirdpartyObject, "op_appid", op_appid);
            AuthRequest.put(thirdpartyObject, "mobile_login_unified_flag",
                    mobile_login_unified_flag);
            AuthRequest.put(thirdpartyObject, "enable_bind_mobile", enable_bind_mobile);

            if (extendMap != null && !extendMap.isEmpty()) {
                JSONObject extend_json = new JSONObject(extendMap);
                AuthRequest.put(thirdpartyObject, "extend_json",
                        extend_json.toString());
            }
            AuthRequest.put(getParentJsonObject(), "3rdtoken_login",
                    thirdpartyObject);

            String logFrom = Global.getAppId();
            // The log account joins source and partnerUid with an underscore. Java string
            // concatenation turns a null partnerUid into the text null, so source "x" with no
            // partnerUid logs as x_null.
            String logAccount = source + "_" + partnerUid;
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, logAccount, 10, "",
                    Integer.toString(OP_CMD), null, context, "0",
                    null);
            return super.marshall();
        }
    }

    /**
     * Client log report. The constructor fills the timestamp and context itself, so callers give
     * only user, level and detail.
     */
    public static class ClientLogReq extends AuthBaseReq {
        private static final long serialVersionUID = -2565519774640032425L;
        public static final int OP_CMD = OpCmd.OP_LOG_REPORT;

        public String user;
        public int level;
        public String localtime;
        public String context;
        public String detail;

        public ClientLogReq(String user, int level, String detail) {
            this.user = user;
            this.level = level;
            // Timestamp text from AUtils.getSystemTime(), captured when the object is built, not
            // when it is marshalled.
            localtime = AUtils.getSystemTime();
            // Uses epoch milliseconds as the context. Two reports built in the same millisecond
            // therefore share a context.
            context = Long.toString(System.currentTimeMillis());
            this.detail = detail;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject logObject = new JSONObject();
            AuthRequest.put(logObject, "user", user);
            // Level is sent as a decimal string, so a level of 3 is written as "3".
            AuthRequest.put(logObject, "level", Integer.toString(level));
            AuthRequest.put(logObject, "local_time", localtime);
            AuthRequest.put(logObject, "detail", detail);
            AuthRequest.put(logObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "client_log", logObject);
            return super.marshall();
        }
    }

    /**
     * Sets a new password for a user, sending the hash under the key pwd rather than password.
     */
    public static class QuickModPwdReq extends AuthBaseReq {
        private static final long serialVersionUID = 4136757518833473988L;
        public static final int OP_CMD = OpCmd.OP_QUICK_MOD_PWD;

        public String user;
        public String passwordSha1;
        public String context;

        public QuickModPwdReq(String user, String passwordSha1, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject quickObject = new JSONObject();
            AuthRequest.put(quickObject, "user", user);
            AuthRequest.put(quickObject, "pwd", passwordSha1);
            AuthRequest.put(quickObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "quick_modpwd", quickObject);

            // Logs with the app id and the user as the account, on every marshall() call.
            String logFrom = Global.getAppId();
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, user, "0",
                    Integer.toString(OP_CMD), null, context, "0",
                    null);

            return super.marshall();
        }
    }

    /**
     * Requests an SMS code. The four constructors differ in whether the user is a uid, whether a
     * secure mobile is given, and which SMS type is used.
     */
    public static class SendSmsReq extends AuthBaseReq {
        private static final long serialVersionUID = 2263399049883589649L;
        public static final int OP_CMD = OpCmd.OP_SEND_SMS;

        /**
         * SMS type values written to the type field; constructors that take no type use
         * SMS_TYPE_LOGIN_OR_MODPWD.
         */
        public static final int SMS_TYPE_LOGIN_OR_MODPWD = 2;
        public static final int SMS_TYPE_REGISTER_OR_LOGIN = 1;
        /**
         * user_type codes chosen by isUid in marshall(); they are instance finals, but each object
         * holds the same two values.
         */
        private final String USER_TYPE_USERNAME = "0";
        private final String USER_TYPE_UID = "1";

        public String user;
        public String secMobile;
        public boolean isUid;
        public int smsType;
        public int strategy;
        public String strategyToken;
        public String context;

        public SendSmsReq(String user, String secMobile, boolean isUid, int smsType, int strategy,
                String strategyToken, String context) {
            this.user = user;
            this.secMobile = secMobile;
            this.isUid = isUid;
            this.smsType = smsType;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        /**
         * Treats user as a user name with no secure mobile, and uses the caller's smsType.
         */
        public SendSmsReq(String user, int smsType, int strategy, String strategyToken,
                String context) {
            this(user, null, false, smsType, strategy, strategyToken, context);
        }

        /**
         * User name plus secure mobile, fixed to SMS type 2 (SMS_TYPE_LOGIN_OR_MODPWD).
         */
        public SendSmsReq(String user, String secMobile, int strategy, String strategyToken,
                String context) {
            this(user, secMobile, false, SMS_TYPE_LOGIN_OR_MODPWD, strategy, strategyToken,
                    context);
        }

        /**
         * Treats user as a uid, with no secure mobile and SMS type 2. It differs from the
         * five-argument forms only by argument count and types, so overload choice depends on
         * exactly what is passed.
         */
        public SendSmsReq(String user, int strategy, String strategyToken, String context) {
            this(user, null, true, SMS_TYPE_LOGIN_OR_MODPWD, strategy, strategyToken, context);
        }

        @Override
        public String getContext() {
            return context;
        }

        public void setSwitchUser(boolean set) {
            mSwitchUser = set;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject smsObject = new JSONObject();
            AuthRequest.put(smsObject, "user", user);
            AuthRequest.put(smsObject, "sec_mobile", secMobile);
            // isUid true writes "1" and false writes "0".
            AuthRequest.put(smsObject, "user_type", isUid ? USER_TYPE_UID
                    : USER_TYPE_USERNAME);
            AuthRequest.put(smsObject, "type", Integer.toString(smsType));
            AuthRequest.put(smsObject, "strategy", Integer.toString(strategy));
            AuthRequest.put(smsObject, "stra_token", strategyToken);
            AuthRequest.put(smsObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "send_sms", smsObject);
            return super.marshall();
        }
    }

    /**
     * Ticket login; the appid sent in the section is ticketAppId, not Global.getAppId().
     */
    public static class TicketLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -523781001157606608L;
        public static final int OP_CMD = OpCmd.OP_TICKET_LOGIN;

        public String uid;
        public String ticket;
        public String context;
        public String ticketAppId;

        /**
         * The first parameter is stored into uid and sent under the key uid.
         */
        public TicketLoginReq(String loginName, String ticket, String ticketAppId, String context) {
            this.uid = loginName;
            this.ticket = ticket;
            this.context = context;
            this.ticketAppId = ticketAppId;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject ticketObject = new JSONObject();
            AuthRequest.put(ticketObject, "uid", uid);
            AuthRequest.put(ticketObject, "ticket", ticket);
            AuthRequest.put(ticketObject, "appid", ticketAppId);
            AuthRequest.put(ticketObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "ticket_login", ticketObject);

            // The log call passes an empty string followed by the uid, with no strategy, unlike
            // CreditLoginReq, which also passes the strategy.
            String logFrom = Global.getAppId();
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, "", uid, Integer.toString(OP_CMD),
                    null, context, "0", null);

            return super.marshall();
        }

        public void setSwitchUser(boolean set) {
            mSwitchUser = set;
        }
    }

    /**
     * Credit login by uid, with a strategy flag set and its token.
     */
    public static class CreditLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = 7733784382956730164L;
        public static final int OP_CMD = OpCmd.OP_CREDIT_LOGIN;

        public String uid;
        public String credit;
        /**
         * The initializer is overwritten by both constructors, so the value always comes from the
         * caller.
         */
        public int strategy = 0;
        public String strategyToken;
        public String context;

        public CreditLoginReq(String uid, int strategy, String strategyToken, String context) {
            this.uid = uid;
            // Looks up the credit through AuthSDK.getCredit once, at construction, so a credit
            // that changes later is not picked up by marshall(); the other constructor takes the
            // credit directly.
            credit = AuthSDK.getCredit(uid);
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        public CreditLoginReq(String uid, String credit, int strategy, String strategyToken,
                String context) {
            this.uid = uid;
            this.credit = credit;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        public void setSwitchUser(boolean set) {
            mSwitchUser = set;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject creditObject = new JSONObject();
            AuthRequest.put(creditObject, "uid", uid);
            AuthRequest.put(creditObject, "credit", credit);
            AuthRequest.put(creditObject, "strategy", Integer.toString(strategy));
            AuthRequest.put(creditObject, "stra_token", strategyToken);
            AuthRequest.put(creditObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "credit_login", creditObject);

            String logFrom = Global.getAppId();
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, "", uid, Integer.toString(OP_CMD),
                    Integer.toString(strategy), context, "0", null);

            return super.marshall();
        }
    }

    /**
     * Password login. The password is expected already hashed, as passwordSha1, and is sent as
     * given.
     */
    public static class LoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -4229409087135379087L;
        public static final int OP_CMD = OpCmd.OP_PASSWORD_LOGIN;

        public String user;
        public String passwordSha1;
        public int strategy;
        public String strategyToken;
        public String context;
        /**
         * Only changed by setting the public field, since no constructor takes it; it is sent as
         * bind_mobile on every call.
         */
        public boolean bindMobile = false;

        public LoginReq(String user, String passwordSha1, int strategy, String strategyToken,
                String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        public void setSwitchUser(boolean set) {
            this.mSwitchUser = set;
        }

        @Override
        public byte[] marshall() {
            JSONObject loginObject = new JSONObject();
            AuthRequest.put(loginObject, "user", user);
            AuthRequest.put(loginObject, "password", passwordSha1);
            AuthRequest.put(loginObject, "strategy", Integer.toString(strategy));
            AuthRequest.put(loginObject, "stra_token", strategyToken);
            String bm = !this.bindMobile ? "false" : "true";
            AuthRequest.put(loginObject, "bind_mobile", bm);
            AuthRequest.put(loginObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "pwd_login", loginObject);

            String logFrom = Global.getAppId();
            // Logs the user as the account and includes the strategy as a decimal string.
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, user, "0", Integer.toString(OP_CMD),
                    Integer.toString(strategy), context, "0", null);

            return super.marshall();
        }
    }

    @Deprecated
    public static class SmsModPwdReq extends AuthBaseReq {
        private static final long serialVersionUID = 5177176641334949964L;
        public static final int OP_CMD = OpCmd.OP_SMS_MOD_PWD;

        public String loginMobile;
        public String user;
        public String passwordSha1;
        public String smsCode;
        public String context;
        public String secMobile;

        /**
         * Mobile form: user is null and secMobile stays null, so marshall() sends loginMobile and
         * drops the user key.
         */
        public SmsModPwdReq(String loginMobile, String passwordSha1, String smsCode, String context) {
            this.loginMobile = loginMobile;
            this.user = null;
            this.passwordSha1 = passwordSha1;
            this.smsCode = smsCode;
            this.context = context;
        }

        /**
         * User form: loginMobile stays null and marshall() sends secMobile as mobile.
         */
        public SmsModPwdReq(String user, String secMobile, String passwordSha1, String smsCode,
                String context) {
            this.user = user;
            this.secMobile = secMobile;
            this.passwordSha1 = passwordSha1;
            this.smsCode = smsCode;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject quickObject = new JSONObject();
            // Chooses the mobile by whether user is null. For example, new SmsModPwdReq("m", "h",
            // "c", "x") sends mobile "m" and no user key, while the five-argument form sends its
            // secMobile.
            String mobile = null;
            if (user == null) {
                mobile = loginMobile;
            } else {
                mobile = secMobile;
            }
            AuthRequest.put(quickObject, "mobile", mobile);
            AuthRequest.put(quickObject, "user", user);
            AuthRequest.put(quickObject, "sms_code", smsCode);
            AuthRequest.put(quickObject, "pwd", passwordSha1);
            AuthRequest.put(quickObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "sms_modpawd", quickObject);

            String logFrom = Global.getAppId();
            // The log account follows the same rule: loginMobile when user is null, otherwise
            // user.
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, (user == null ? loginMobile : user),
                    "0", Integer.toString(OP_CMD), null, context,
                    "0", null);

            return super.marshall();
        }
    }

    /**
     * Register-only SMS request: same command and section key as SmsRegloginReq but with type 1,
     * and no bindMobile field.
     */
    public static class RegisterReq extends AuthBaseReq {
        private static final long serialVersionUID = -1754640489764223067L;
        public static final int OP_CMD = OpCmd.OP_SMS_REG_LOGIN;
        protected static final int TYPE_REGISTER_AND_LOGIN = 0;
        protected static final int TYPE_REGISTER_ONLY = 1;

        public String mobile;
        public String smsCode;
        public String passwordSha1;
        public String context;

        public RegisterReq(String mobile, String smsCode, String passwordSha1, String context) {
            this.mobile = mobile;
            this.smsCode = smsCode;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        /**
         * Mirrors isSmsRegloginReq but matches type 1. Each of the two checks returns false for
         * the other's message, and both return false for text that cannot be parsed.
         */
        public static boolean isRegisterReq(String json) {
            boolean result = false;
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject smsRegloginCheckJson = jsonObject.getJSONObject("sms_reglogin");
                if (smsRegloginCheckJson.getInt("type") == TYPE_REGISTER_ONLY) {
                    result = true;
                }
            } catch (JSONException e) {
            }
            return result;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject smsRegObject = new JSONObject();
            AuthRequest.put(smsRegObject, "mobile", mobile);
            AuthRequest.put(smsRegObject, "sms_code", smsCode);
            AuthRequest.put(smsRegObject, "password", passwordSha1);

            /*
             * type,0--短信验证码登陆或自动注册 1--仅注册
			 */
            String type = Integer.toString(TYPE_REGISTER_ONLY);
            AuthRequest.put(smsRegObject, "type", type);

            AuthRequest.put(smsRegObject, "context", context);

            // Attached under sms_reglogin, the key that isRegisterReq and isSmsRegloginReq read
            // back.
            AuthRequest.put(getParentJsonObject(), "sms_reglogin", smsRegObject);

            String logFrom = Global.getAppId();
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, mobile, "0",
                    Integer.toString(OP_CMD), null, context, "0",
                    null);

            return super.marshall();
        }
    }

    /**
     * Requests a new picture code for a user; the section holds only user and context.
     */
    public static class RefreshPicReq extends AuthBaseReq {
        private static final long serialVersionUID = 6946020940099296736L;
        public static final int OP_CMD = OpCmd.OP_REFRESH_PIC;

        public String user;
        public String context;

        public RefreshPicReq(String user, String context) {
            this.user = user;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject refreshObject = new JSONObject();

            AuthRequest.put(refreshObject, "user", user);
            AuthRequest.put(refreshObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "refresh_pic", refreshObject);
            return super.marshall();
        }
    }

    /**
     * Checks a user and password hash, with an optional retry time.
     */
    public static class CheckSmsUpReq extends AuthBaseReq {
        private static final long serialVersionUID = 5900893581401115351L;
        public static final int OP_CMD = OpCmd.OP_CHECK_SMS_UP;

        public String user;
        public String passwordSha1;
        /**
         * Declared long, but only the int constructor sets it; the three-argument constructor
         * leaves it 0.
         */
        public long timeout;
        public String context;

        /**
         * Without a timeout the value stays 0, so retry_time is omitted from the message.
         */
        public CheckSmsUpReq(String user, String passwordSha1, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        public CheckSmsUpReq(String user, String passwordSha1, int timeout, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.timeout = timeout;
            this.context = context;
        }

        public void setSwitchUser(boolean set) {
            this.mSwitchUser = set;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject userObject = new JSONObject();

            AuthRequest.put(userObject, "user", user);
            AuthRequest.put(userObject, "password", passwordSha1);
            // Only a positive timeout is sent, as a decimal string: 30 gives "30", while 0 or a
            // negative value gives null, which put drops.
            AuthRequest.put(userObject, "retry_time",
                    timeout > 0 ? timeout + "" : null);
            AuthRequest.put(userObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "check_smsup", userObject);

            String logFrom = Global.getAppId();
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, user, "0", Integer.toString(OP_CMD),
                    null, context, "0", null);

            return super.marshall();
        }
    }

    /**
     * Asks whether a user exists. It always sends an extend object, empty when no map is set.
     */
    public static class CheckUserExist extends AuthBaseReq {
        public static final int OP_CMD = OpCmd.OP_CK_USER_EXIST;
        private static final long serialVersionUID = 8453511320004364049L;

        public String user;
        public String context;
        public String strategyToken;
        /**
         * The initializer is overwritten by the only constructor, so it never reaches the message.
         */
        public int strategy = STRATEGY.NONE;
        public Map<String, String> extend;

        public CheckUserExist(String user, int strategy, String strategyToken,
                Map<String, String> extend, String context) {
            this.user = user;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
            this.extend = extend;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        public void setSwitchUser(boolean set) {
            mSwitchUser = set;
        }

        /**
         * Creates the map if absent, otherwise adds to the existing one, which may be the map the
         * caller passed in; repeated calls rewrite the same key.
         */
        public void setNeedBdUser() {
            if (extend == null) {
                extend = new HashMap<String, String>();
            }
            extend.put("need_bduser", "true");
        }

        @Override
        public byte[] marshall() {
            JSONObject userExist = new JSONObject();
            JSONObject emptyExtend = new JSONObject();
            // Built at marshall time from the map's current entries, so pairs added after
            // marshall() only appear on the next call.
            JSONObject extendObject = this.extend != null ? new JSONObject(this.extend) : emptyExtend;
            AuthRequest.put(userExist, "user", user);
            AuthRequest.put(userExist, "strategy", Integer.toString(strategy));
            AuthRequest.put(userExist, "stra_token", strategyToken);
            AuthRequest.put(userExist, "context", context);
            AuthRequest.put(userExist, "extend", extendObject);

            AuthRequest.put(getParentJsonObject(), "check_user_exist", userExist);

            String logFrom = Global.getAppId();
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, user, "0", Integer.toString(OP_CMD),
                    Integer.toString(strategy), context, "0", null);

            return super.marshall();
        }
    }

    /**
     * Credit login that also carries an app id, an app signature and a device id. All values come
     * from the constructor, and none of them is looked up from AuthSDK.
     */
    public static class OpenCreditLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -3798767449279087L;
        public static final int OP_CMD = OpCmd.OP_OPEN_CREDIT_LOGIN;

        public String uid;
        public String credit;
        public int strategy;
        public String strategyToken;
        public String context;
        public String appid;
        public String appSign;
        public String deviceId;

        public OpenCreditLoginReq(String uid, String credit, int strategy, String strategyToken,
                String appid, String appSign, String deviceId, String context) {
            this.uid = uid;
            this.credit = credit;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.appid = appid;
            this.appSign = appSign;
            this.deviceId = deviceId;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject creditObject = new JSONObject();
            AuthRequest.put(creditObject, "uid", uid);
            AuthRequest.put(creditObject, "credit", credit);
            AuthRequest.put(creditObject, "strategy", Integer.toString(strategy));
            AuthRequest.put(creditObject, "stra_token", strategyToken);
            AuthRequest.put(creditObject, "appid", appid);
            AuthRequest.put(creditObject, "appsign", appSign);
            AuthRequest.put(creditObject, "device_id", deviceId);
            AuthRequest.put(creditObject, "context", context);

            // Sent under credit_login_auth with OP_OPEN_CREDIT_LOGIN, separately from
            // CreditLoginReq's credit_login.
            AuthRequest.put(getParentJsonObject(), "credit_login_auth",
                    creditObject);

            String logFrom = Global.getAppId();
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, uid, "0", Integer.toString(OP_CMD),
                    Integer.toString(strategy), context, "0", null);

            return super.marshall();
        }
    }

    /**
     * Password login that also carries an app id, an app signature and a device id, sent under
     * pwd_login_auth with OP_OPEN_PWD_LOGIN.
     */
    public static class OpenPwdLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -345124578579279087L;
        public static final int OP_CMD = OpCmd.OP_OPEN_PWD_LOGIN;

        public String user;
        public String passwordSha1;
        public int strategy;
        public String strategyToken;
        public String context;
        public String appid;
        public String appSign;
        public String deviceId;

        public OpenPwdLoginReq(String user, String passwordSha1, int strategy, String strategyToken,
                String appid, String appSign, String deviceId, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.appid = appid;
            this.appSign = appSign;
            this.deviceId = deviceId;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject loginObject = new JSONObject();
            AuthRequest.put(loginObject, "user", user);
            AuthRequest.put(loginObject, "password", passwordSha1);
            AuthRequest.put(loginObject, "strategy", Integer.toString(strategy));
            AuthRequest.put(loginObject, "stra_token", strategyToken);
            AuthRequest.put(loginObject, "appid", appid);
            AuthRequest.put(loginObject, "appsign", appSign);
            AuthRequest.put(loginObject, "device_id", deviceId);
            AuthRequest.put(loginObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "pwd_login_auth", loginObject);

            String logFrom = Global.getAppId();
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1, logFrom, user, "0", Integer.toString(OP_CMD),
                    Integer.toString(strategy), context, "0", null);

            return super.marshall();
        }
    }

    /**
     * App check request sending app id, signature, device id and uid under app_check_req; it
     * writes no log entry.
     */
    public static class OpenCheckAppReq extends AuthBaseReq {
        private static final long serialVersionUID = 5494653124928456L;
        public static final int OP_CMD = OpCmd.OP_OPEN_APP_CHECK;

        public String appid;
        public String appSign;
        public String deviceId;
        public String uid;
        public String context;

        public OpenCheckAppReq(String appid, String appSign, String deviceId, String uid,
                String context) {
            this.appid = appid;
            this.appSign = appSign;
            this.deviceId = deviceId;
            this.uid = uid;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject appObject = new JSONObject();
            AuthRequest.put(appObject, "appid", appid);
            AuthRequest.put(appObject, "appsign", appSign);
            AuthRequest.put(appObject, "device_id", deviceId);
            AuthRequest.put(appObject, "uid", uid);
            AuthRequest.put(appObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "app_check_req", appObject);
            return super.marshall();
        }
    }

    /**
     * Queries login data of the kind chosen by queryType for a uid and an app id.
     */
    public static class QueryReq extends AuthBaseReq {
        private static final long serialVersionUID = -1688327466240443212L;
        public static final int OP_CMD = OpCmd.OP_QUERY;

        /*
         * 登陆需要的票据类型：1--加密ticket 2--webcookie（组合登陆） 3--OTP（动态密码）
		 */
        public static final int TYPE_QUERY_TICKET = 1;
        public static final int TYPE_QUERY_WEBCOOKIE = 2;
        public static final int TYPE_QUERY_OTP = 3;

        public int queryType;
        public String uid;
        public String appid;
        /**
         * Not set by the constructor; unless the caller assigns it, it stays null and product_id
         * is left out.
         */
        public String productId;
        public String context;

        public QueryReq(String uid, String appid, int queryType, String context) {
            this.queryType = queryType;
            this.uid = uid;
            this.appid = appid;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public byte[] marshall() {
            JSONObject queryObject = new JSONObject();
            // set type
            AuthRequest.put(queryObject, "type", Integer.toString(queryType));

            AuthRequest.put(queryObject, "uid", uid);

            AuthRequest.put(queryObject, "appid", appid);
            AuthRequest.put(queryObject, "product_id", productId);
            // set context
            AuthRequest.put(queryObject, "context", context);

            AuthRequest.put(getParentJsonObject(), "query", queryObject);
            return super.marshall();
        }
    }

    /**
     * Base of every request. It owns the root object that subclass sections are attached to, and
     * its marshall() writes the common fields and serializes. Subclasses override opCmd() and
     * getContext() and call super.marshall() last.
     */
    public static class AuthBaseReq implements Serializable {
        private static final long serialVersionUID = -2155227490328940982L;
        /**
         * Holds the text of the most recent marshall() result; it is "{}" until the first call.
         */
        protected String json = "{}";
        /**
         * A single root reused across calls: sections and common fields stay in it, and calling
         * marshall() again replaces entries that have the same keys. Marked transient, so Java
         * serialization skips it.
         */
        private transient JSONObject mRootJsonObject = new JSONObject();
        /**
         * Sent as switch_user; only subclasses that define setSwitchUser can change it from false.
         */
        protected boolean mSwitchUser = false;

        public String getContext() {
            return null;
        }

        /**
         * Subclasses override this with their OP_CMD; the base value is OP_INVALID_REQ.
         */
        public int opCmd() {
            return OpCmd.OP_INVALID_REQ;
        }

        /**
         * No class here overrides it, so every message carries json_ver "0".
         */
        public int getJsonVer() {
            return 0;
        }

        public JSONObject getParentJsonObject() {
            return mRootJsonObject;
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            mRootJsonObject = new JSONObject();
        }

        /**
         * Adds op_cmd, switch_user and json_ver to the root, saves the root's text in json and
         * returns it as bytes. It must run after the subclass has attached its section, since
         * everything is serialized at this point.
         */
        public byte[] marshall() {
            AuthRequest.put(mRootJsonObject, "op_cmd", Integer.toString(opCmd()));
            AuthRequest.put(mRootJsonObject, "switch_user", mSwitchUser ? "true" : "false");
            AuthRequest.put(mRootJsonObject, "json_ver", Integer.toString(getJsonVer()));
            json = mRootJsonObject.toString();
            // String.getBytes() with no argument encodes with the platform default charset.
            return json.getBytes();
        }
    }

    /**
     * Verification strategy flags. Each is a separate bit, so the values can be OR-ed together and
     * still be told apart; PICCODE combined with SMSCODE is 0x0009, which marshals as "9".
     */
    public interface STRATEGY {
        int NONE = 0x0000;
        int PICCODE = 0x0001;
        int MOBTOKEN = 0x0002;
        int HWTOKEN = 0x0004;
        int SMSCODE = 0x0008;
        int SLIDE = 0x0010;
        int SMS_UP = 0x0020;
    }
}
