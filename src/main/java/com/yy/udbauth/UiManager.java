/*
 * Intercepts login responses from the native auth layer and, when slide mode is on, turns a
 * response that asks for a further verification step into a web verification screen, then resends
 * the original request with the screen's result. init registers the response hook, which parses
 * the request JSON, classifies it with checkLoginType and scans the response's next verifies for
 * strategy 16. By dataType it dispatches to doUrlVerify (4), doJsVerify (5) or the other URL flow
 * (6). Each of these launches WebAuthActivity with a ResultReceiver that reports to the optional
 * IUdbVerifyCallback and rebuilds the request through getReqJsonData and jsReLogin. The
 * singleton's callback and slide flag are shared, mutable state that is read again on every
 * response.
 */
package com.yy.udbauth;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Base64;

import com.yy.udbauth.AuthEvent.AuthBaseEvent;
import com.yy.udbauth.AuthEvent.AuthBaseVerifyEvent;
import com.yy.udbauth.AuthEvent.NextVerify;
import com.yy.udbauth.AuthRequest.CreditLoginReq;
import com.yy.udbauth.AuthRequest.LoginReq;
import com.yy.udbauth.AuthRequest.OpenCreditLoginReq;
import com.yy.udbauth.AuthRequest.ThirdPartyLoginReq;
import com.yy.udbauth.ui.IUdbResCallback;
import com.yy.udbauth.ui.WebAuthActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auth 登录UI管理器
 */
public class UiManager {
    /**
     * Eager singleton: getInstance always returns this one object, so the callback and slide flag
     * set through it apply to the whole process.
     */
    private static UiManager instance = new UiManager();
    /**
     * Optional listener: every use is null-checked, so verification still runs without one, and
     * only the last value passed to the setter is kept.
     */
    private IUdbVerifyCallback callback;
    /**
     * Defaults to false, so until setSlideViewEnable(true) is called the hook returns false for
     * every response without parsing anything.
     */
    private boolean mSlideEnable = false;

    public static UiManager getInstance() {
        return instance;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(final Context context) {
        // The hook keeps the context passed here and uses it for every later verification screen
        // it starts.
        AuthJNI.instance().setLoginResCallback(new IUdbResCallback() {
            // Returns true only after a verification screen has been started. Every other path
            // returns false: slide mode off, an unknown request type, a non-verify event, no
            // usable next verify, or any exception.
            @Override
            public boolean onLoginResCallback(int i, byte[] reqBytes, byte[] resBytes) {
                log("onLoginResCallback:" + mSlideEnable);
                if (!mSlideEnable) return false;
                try {
                    // The request bytes are decoded with the platform default charset and parsed
                    // as JSON; malformed input throws, lands in the catch and the hook returns
                    // false.
                    String loginReqJson = new String(reqBytes);
                    JSONObject jsonObject = new JSONObject(loginReqJson);
                    int type = checkLoginType(jsonObject);
                    // Requests carrying none of the six known keys stop here, before the response
                    // is parsed, so they never trigger a verification screen.
                    if (type == LOGIN_TYPE_UNKNOW) return false;
                    log("loginType:" + type);
                    // Only verify events are handled; any other event type falls through to the
                    // final false.
                    AuthBaseEvent authBaseEvent = AuthEvent.toAuthEvent(resBytes);
                    if (authBaseEvent instanceof AuthBaseVerifyEvent) {
                        AuthBaseVerifyEvent event = (AuthBaseVerifyEvent) authBaseEvent;
                        if(!event.hasNextVerifies) return false;
                        // The first usable entry wins because each branch returns. A strategy-16
                        // entry with dataType 5 on a third-party login (type 2) starts nothing,
                        // and the loop moves on to later entries.
                        for (NextVerify nextVerify : event.nextVerifies) {
                            if (nextVerify.strategy == 16) {
                                // The decoded data is handed to the screen as is. In the dataType
                                // 6 flow it is also split into query parameters for the resend.
                                final String data = new String(Base64.decode(nextVerify.data, Base64.DEFAULT));
                                log("nextVerify dataType:" + nextVerify.dataType);
                                if (nextVerify.dataType == 4) {
                                    doUrlVerify(context, data, jsonObject, event);
                                    // onVerifyStart fires after the screen launch has been
                                    // requested and receives the raw request JSON text, not the
                                    // sub-object.
                                    if (callback != null) {
                                        callback.onVerifyStart(nextVerify.dataType, loginReqJson);
                                    }
                                    return true;
                                } else if (nextVerify.dataType == 5) {
                                    // The JS flow covers five request types; third-party logins
                                    // are excluded here, although jsReLogin has a branch for them.
                                    if (type == LOGIN_TYPE_PASSWD || type == LOGIN_TYPE_CREDIT ||
                                            type == LOGIN_TYPE_OPEN_CREDIT || type == LOGIN_TYPE_CHECK_USER_EXIST || type == LOGIN_TYPE_SEND_SMS) {
                                        doJsVerify(context, data, jsonObject, type, event);
                                        if (callback != null) {
                                            callback.onVerifyStart(nextVerify.dataType, loginReqJson);
                                        }
                                        return true;
                                    }
                                }else if (nextVerify.dataType == 6){
                                    doUrlVerifyBaidu(context,data,jsonObject,type,event);
                                    if (callback != null) {
                                        callback.onVerifyStart(nextVerify.dataType, loginReqJson);
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    log("Exception:" + e.toString());
                }
                log("cancel");
                return false;
            }
        });
    }

    /**
     * These values only matter inside this class: checkLoginType returns them and jsReLogin
     * switches on them.
     */
    private static final int LOGIN_TYPE_UNKNOW = -1;
    private static final int LOGIN_TYPE_PASSWD = 0;
    private static final int LOGIN_TYPE_CREDIT = 1;
    private static final int LOGIN_TYPE_3RD = 2;
    private static final int LOGIN_TYPE_OPEN_CREDIT = 3;
    private static final int LOGIN_TYPE_CHECK_USER_EXIST = 4;
    private static final int LOGIN_TYPE_SEND_SMS = 5;

    /**
     * The first key present and not JSON null wins, in a fixed order. For example, a request
     * holding both pwd_login and send_sms is classified as a password login. getReqJsonData checks
     * the same keys in the same order, so the type and the sub-object it picks always agree.
     */
    private int checkLoginType(JSONObject jsonObject) {
        if (!jsonObject.isNull("pwd_login")) {
            return LOGIN_TYPE_PASSWD;
        } else if (!jsonObject.isNull("credit_login_auth")) {
            return LOGIN_TYPE_OPEN_CREDIT;
        } else if (!jsonObject.isNull("credit_login")) {
            return LOGIN_TYPE_CREDIT;
        } else if (!jsonObject.isNull("3rdtoken_login")) {
            return LOGIN_TYPE_3RD;
        }else if (!jsonObject.isNull("check_user_exist")){
            return LOGIN_TYPE_CHECK_USER_EXIST;
        }else if (!jsonObject.isNull("send_sms")){
            return LOGIN_TYPE_SEND_SMS;
        }
        return LOGIN_TYPE_UNKNOW;
    }

    private static final String TAG = ":UI:";

    /**
     * Every message goes to AuthSDK.authLog with the TAG prefix, so this class's lines can be
     * filtered together.
     */
    private void log(String log) {
        AuthSDK.authLog(TAG + log);
    }

    /**
     * 设置滑动验证回调
     */
    public void setIUdbVerifyCallback(IUdbVerifyCallback callback) {
        this.callback = callback;
    }


    /**
     * On result code 0 the screen's JSON must supply a uid and a credit. The resend is always a
     * credit login with verify strategy 0 and empty verify data, whatever the original login type
     * was. A missing field or bad JSON reports error 1001 for dataType 4, and any non-zero code
     * reports a cancel.
     */
    private void doUrlVerify(Context context, final String data, final JSONObject jsonObject, final AuthBaseVerifyEvent event) {
        log("doUrlVerify");
        // Because the ResultReceiver is built with a null Handler, onReceiveResult runs on
        // whichever thread delivers the result, not necessarily the main thread.
        WebAuthActivity.startForUrl(context, data, new ResultReceiver(null) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                log("onReceiveResult:" + resultCode);
                if (resultCode == 0) {
                    try {
                        String energyJson = resultData.getString("URL_KEY_JSON");
                        JSONObject energyJsonObject = new JSONObject(energyJson);
                        if (callback != null) {
                            callback.onVerifyResult(4, energyJson);
                        }
                        // The context value comes from the original request's sub-object, so the
                        // resent login carries the same context string.
                        CreditLoginReq req = new CreditLoginReq(energyJsonObject.getString("yyuid")
                        , energyJsonObject.getString("credit"), 0, "", getReqJsonData(jsonObject).getString("context"));
                        // The switch-user flag is copied from the response event so the resend
                        // keeps it; the same copy appears in every resend below.
                        req.mSwitchUser = event.mSwitchUser;
                        AuthJNI.sendRequest(req.marshall());
                        log("relogin CreditLoginReq");
                    } catch (Exception e) {
                        log("Exception:" + e.toString());
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(4, 1001);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onVerifyCancel(4);
                    }
                }
            }
        });
    }

    /**
     * Prefers JS_KEY_TOKEN and falls back to URL_KEY_JSON when the token is absent or empty. The
     * decoded data is split into parameters that jsReLogin reads only in the third-party branch.
     */
    private void doUrlVerifyBaidu(Context context, final String data, final JSONObject jsonObject,final int type, final AuthBaseVerifyEvent event) {
        log("doUrlVerifyBaidu");
        WebAuthActivity.startForUrl(context, data, new ResultReceiver(null) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                log("onReceiveResult:" + resultCode);
                if (resultCode == 0) {
                    try {
                        String energyJson = resultData.getString("JS_KEY_TOKEN",null);
                        if(TextUtils.isEmpty(energyJson)){
                            energyJson = resultData.getString("URL_KEY_JSON");
                        }
                        if (callback != null) {
                            callback.onVerifyResult(6, energyJson);
                        }
                        // The decoded data is parsed as a query string. For example,
                        // "acct=a&xthirdlgntoken=t" yields {acct=a, xthirdlgntoken=t}, which feeds
                        // the third-party resend choices.
                        jsReLogin(type,jsonObject,energyJson,event,spiltUrl(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(6, 1001);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onVerifyCancel(6);
                    }
                }
            }
        });
    }

    /**
     * A result code of 0 reads JS_KEY_TOKEN and resends through jsReLogin with no extra
     * parameters. Exceptions, including a NumberFormatException from the SMS branch, report error
     * 1001 for dataType 5.
     */
    private void doJsVerify(Context context, final String data, final JSONObject jsonObject,final int type, final AuthBaseVerifyEvent event) {
        log("doJsVerify");
        WebAuthActivity.startForJs(context, data, new ResultReceiver(null) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                log("onReceiveResult:" + resultCode);
                if (resultCode == 0) {
                    try {
                        String token = resultData.getString("JS_KEY_TOKEN");
                        if (callback != null) {
                            callback.onVerifyResult(5, token);
                        }
                        jsReLogin(type,jsonObject,token,event);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(5, 1001);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onVerifyCancel(5);
                    }
                }
            }
        });
    }

    /**
     * Passing null parameters makes the third-party branch treat acct and xthirdlgntoken as empty
     * strings.
     */
    private void jsReLogin(int type,JSONObject jsonObject,String token,AuthBaseVerifyEvent event) throws JSONException {
        jsReLogin(type,jsonObject,token,event,null);
    }

    /**
     * 用验证结果重新发送原登录请求
     */
    private void jsReLogin(int type,JSONObject jsonObject,String token,AuthBaseVerifyEvent event, Map<String,String> params) throws JSONException {
        // Required fields are read with getString, so a missing one throws JSONException out of
        // this method to the receiver's catch. The third-party branch is the exception: it catches
        // errors itself.
        JSONObject reqData = getReqJsonData(jsonObject);
        switch (type) {
            case LOGIN_TYPE_PASSWD: {
                // Passes 16, the strategy value the hook matched, together with the verification
                // token, and keeps the original user, password and context.
                LoginReq req = new LoginReq(reqData.getString("user"), reqData.getString("password"), 16, token, reqData.getString("context"));
                req.mSwitchUser = event.mSwitchUser;
                AuthJNI.sendRequest(req.marshall());
                log("relogin LOGIN_TYPE_PASSWD");
            }
            break;
            case LOGIN_TYPE_CREDIT: {
                CreditLoginReq req = new CreditLoginReq(reqData.getString("uid")
                        , reqData.getString("credit"), 16, token, reqData.getString("context"));
                req.mSwitchUser = event.mSwitchUser;
                AuthJNI.sendRequest(req.marshall());
                log("relogin LOGIN_TYPE_CREDIT");
            }
            break;
            case LOGIN_TYPE_3RD:{
                // Tries four resends in order: the token holds selectedYYId; else acct and
                // xthirdlgntoken are both non-empty; else the token holds uid and credit; else the
                // original third-party request is resent. The token must be JSON object text,
                // otherwise parsing throws and nothing is sent, only logged.
                try {
                    // If params lacks a key, get returns null, and TextUtils.isEmpty treats that
                    // like the empty default.
                    String acct = params != null ? params.get("acct") : "";
                    String xthirdlgntoken = params != null ? params.get("xthirdlgntoken") : "";
                    JSONObject tokenObject = new JSONObject(token);
                    if (tokenObject.has("selectedYYId")) {
                        log("relogin LOGIN_TYPE_3RD-hasToken true 3rd login with thirdPartyLoginWithoutOperatorInfoMode true");
                        // Worked case: with null params, xthirdlgntoken is "", so the token id is
                        // taken from the request's tokenid.
                        String tokenId = TextUtils.isEmpty(xthirdlgntoken) ? reqData.getString("tokenid") : xthirdlgntoken;
                        // The request's partner_uid is used only when the resolved token id is
                        // empty; otherwise acct is used, which is "" when params is null.
                        String partnerUid = TextUtils.isEmpty(tokenId) ? reqData.getString("partner_uid") : acct;
                        ThirdPartyLoginReq req = new ThirdPartyLoginReq(reqData.getString("source")
                                , reqData.getString("third_sub_sys")
                                , reqData.getString("request_type"),
                                tokenId, 0, "", reqData.getString("context"));
                        req.thirdAppkey = reqData.getString("third_appkey");
                        req.partnerUid = partnerUid;
                        req.mSwitchUser = event.mSwitchUser;
                        req.oauthType = "1";
                        AuthJNI.sendRequest(req.marshall());
                        // This return skips the token-presence log that the other three branches
                        // reach.
                        return;
                    } else if (!TextUtils.isEmpty(acct) && !TextUtils.isEmpty(xthirdlgntoken)) {
                        log("relogin LOGIN_TYPE_3RD-hasToken true 3rd login with xthirdlgntoken");
                        ThirdPartyLoginReq req = new ThirdPartyLoginReq(reqData.getString("source")
                                , reqData.getString("third_sub_sys")
                                , reqData.getString("request_type")
                                , xthirdlgntoken, 0, "", reqData.getString("context"));
                        req.thirdAppkey = reqData.getString("third_appkey");
                        req.partnerUid = acct;
                        req.mSwitchUser = event.mSwitchUser;
                        req.oauthType = "1";
                        AuthJNI.sendRequest(req.marshall());
                    } else if (tokenObject.has("yyuid") && tokenObject.has("credit")) {
                        log("relogin LOGIN_TYPE_3RD-with uid and credit login");
                        String yyuid = tokenObject.getString("yyuid");
                        String credit = tokenObject.getString("credit");
                        CreditLoginReq req = new CreditLoginReq(yyuid
                                , credit, 0, "", reqData.getString("context"));
                        req.mSwitchUser = event.mSwitchUser;
                        AuthJNI.sendRequest(req.marshall());
                    } else {
                        log("relogin LOGIN_TYPE_3RD-hasToken true 3rd login");
                        // getString throws if oauth_type is missing, so the "1" default only
                        // covers a field that is present but empty.
                        String oauthType = reqData.getString("oauth_type");
                        oauthType = TextUtils.isEmpty(oauthType) ? "1" : oauthType;
                        ThirdPartyLoginReq req = new ThirdPartyLoginReq(reqData.getString("source")
                                , reqData.getString("third_sub_sys")
                                , reqData.getString("request_type"),
                                reqData.getString("tokenid"), 0, "", reqData.getString("context"));
                        req.thirdAppkey = reqData.getString("third_appkey");
                        req.partnerUid = reqData.getString("partner_uid");
                        req.mSwitchUser = event.mSwitchUser;
                        req.oauthType = oauthType;
                        AuthJNI.sendRequest(req.marshall());
                    }
                } catch (Exception e) {
                    log("relogin LOGIN_TYPE_3RD-token parse data error:" + e.getMessage());
                }
                // the token may carry a login credit, so only its presence is logged
                log("relogin LOGIN_TYPE_3RD-token:" + (TextUtils.isEmpty(token) ? "" : "***"));
            }
            break;
            case LOGIN_TYPE_OPEN_CREDIT:{
                AuthRequest.OpenCreditLoginReq req = new OpenCreditLoginReq(reqData.getString("uid"),
                        reqData.getString("credit"), 16, token,
                        reqData.getString("appid"), reqData.getString("appsign"), reqData.getString("device_id"),
                        reqData.getString("context"));
                req.mSwitchUser = event.mSwitchUser;
                AuthJNI.sendRequest(req.marshall());
                log("relogin LOGIN_TYPE_OPEN_CREDIT");
            }
            break;
            case LOGIN_TYPE_CHECK_USER_EXIST:{
                // A missing or non-object extend yields an empty map. A key whose value getString
                // rejects is skipped after its stack trace is printed, so the map may hold fewer
                // entries than the JSON.
                Map<String ,String> extend = new HashMap<>();
                JSONObject extendJson = reqData.optJSONObject("extend");
                if(extendJson!=null){
                    Iterator<String> itr = extendJson.keys();
                    while(itr.hasNext()){
                        String next = itr.next();
                        try {
                            extend.put(next,extendJson.getString(next));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                AuthRequest.CheckUserExist req = new AuthRequest.CheckUserExist(reqData.getString("user"), 16,token,
                        extend,
                        reqData.getString("context"));
                req.mSwitchUser = event.mSwitchUser;
                AuthJNI.sendRequest(req.marshall());
                log("reCheck LOGIN_TYPE_CHECK_USER_EXIST");
            }
            break;
            case LOGIN_TYPE_SEND_SMS:{
                // sec_mobile is optional and becomes null when absent. user_type must equal "1" to
                // pass true, and type must be numeric text: Integer.parseInt throws otherwise, and
                // the caller reports it as error 1001.
                boolean havePassword = reqData.has("sec_mobile");
                String secMobile = havePassword == true ? reqData.getString("sec_mobile") : null;
                AuthRequest.SendSmsReq req = new AuthRequest.SendSmsReq(reqData.getString("user"),secMobile,
                        reqData.getString("user_type").equals("1"),Integer.parseInt(reqData.getString("type")),
                        16,token,reqData.getString("context"));
                req.mSwitchUser = event.mSwitchUser;
                AuthJNI.sendRequest(req.marshall());
                log("relogin LOGIN_TYPE_SEND_SMS");
            }break;
            default: {
                log("relogin UNKNOW");
            }
            break;
        }
    }

    /**
     * Uses the same key order as checkLoginType. The final fallback returns the top-level object
     * itself, which the hook never reaches because unknown types return before any flow starts.
     */
    private JSONObject getReqJsonData(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("pwd_login")) {
            return jsonObject.getJSONObject("pwd_login");
        } else if (!jsonObject.isNull("credit_login_auth")) {
            return jsonObject.getJSONObject("credit_login_auth");
        } else if (!jsonObject.isNull("credit_login")) {
            return jsonObject.getJSONObject("credit_login");
        } else if (!jsonObject.isNull("3rdtoken_login")) {
            return jsonObject.getJSONObject("3rdtoken_login");
        }
        else if(!jsonObject.isNull("check_user_exist")){
            return jsonObject.getJSONObject("check_user_exist");
        }else if(!jsonObject.isNull("send_sms")){
            return jsonObject.getJSONObject("send_sms");
        }
        return jsonObject;
    }


    /**
     * 设置应用场景 false 旧验证码模式，true:新滑动模式
     */
    public void setSlideViewEnable(boolean show) {
        // The hook reads this flag on each response, so a change applies to the next response
        // without calling init again.
        this.mSlideEnable = show;
    }

    /**
     * Splits on "&" and then on "="; only the piece right after the first "=" is kept. For
     * example, "a=b=c&d" gives {a=b, d=""}. A repeated key keeps its last value, and null or empty
     * input gives an empty map.
     */
    public Map<String,String> spiltUrl(String url){
        Map<String ,String> maps = new HashMap<>();
        if(!TextUtils.isEmpty(url)){
            String[] split = url.split("&");
            for (String param : split) {
                String[] split1 = param.split("=");
                maps.put(split1[0], split1.length > 1 ? split1[1] : "");
            }
        }
        return maps;
    }


}
