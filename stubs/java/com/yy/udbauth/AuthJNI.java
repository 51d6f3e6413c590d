/*
 * Stands in for the auth SDK's native library and its sign-in server, which can't be had here.
 * Nobody is ever signed in: setup succeeds, every credential read answers empty (null or no
 * bytes), and each sign-in request is answered at once with a failure ("sign-in service not
 * available", uid "0") along the path a server answer takes: first the response hook
 * (setLoginResCallback), then, unless the hook keeps it, a login result event (LoginResNGEvent,
 * packed as the login channel reads it) to the login channel AuthLoginImpl and its watchers.
 * Answers come on one background thread, like replies from the network. The requests it was sent
 * are kept, in order, as the JSON text a server would have received (requests()).
 */
package com.yy.udbauth;

import android.content.Context;

import com.yy.udbauth.ui.IUdbResCallback;
import com.yy.udbauth.yyproto.base.AuthProtoReq;
import com.yy.udbauth.yyproto.base.IAuthWatcher;
import com.yy.udbauth.yyproto.login.AuthLoginImpl;
import com.yy.udbauth.yyproto.outlet.AuthLoginEvent;
import com.yy.udbauth.yyproto.outlet.AuthLoginRequest;
import com.yy.udbauth.yyproto.outlet.IAuthLogin;
import com.yy.udbauth.yyproto.report.IAuthReport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthJNI {
    /** errcode and server code of every answer: the service is not available. */
    public static final int ERR_NOT_AVAILABLE = 503;
    public static final String NOT_AVAILABLE = "sign-in service not available";

    private static final AuthJNI INSTANCE = new AuthJNI();
    private static final ExecutorService ANSWERS = Executors.newSingleThreadExecutor();
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArraySet<IAuthWatcher> reportWatchers = new CopyOnWriteArraySet<>();
    private volatile IUdbResCallback resCallback;
    private volatile IUdbLogCallback logCallback;
    private volatile boolean initSuccess;
    private final AuthLoginImpl login = new AuthLoginImpl(this);

    /** The report channel; it has nothing to report. */
    public class ReportChannel implements IAuthReport {
        public void watch(IAuthWatcher watcher) {
            reportWatchers.add(watcher);
        }
    }

    private final ReportChannel report = new ReportChannel();

    public static AuthJNI instance() {
        return INSTANCE;
    }

    public IAuthLogin getLogin() {
        return login;
    }

    public IAuthReport getReport() {
        return report;
    }

    public void loadLibrary() {
    }

    public boolean initLib(Context context, String appId) {
        initSuccess = true;
        return true;
    }

    public void initWatcher() {
    }

    public boolean initSuccess() {
        return initSuccess;
    }

    public void onLogOutput(byte[] log) {
        IUdbLogCallback callback = logCallback;
        if (callback != null && log != null) callback.onUdbLogCallback(new String(log));
    }

    public void setUdbLogCallback(IUdbLogCallback callback) {
        logCallback = callback;
    }

    public void setLoginResCallback(IUdbResCallback callback) {
        resCallback = callback;
    }

    public void setLoginCallbackInterval(int interval) {
    }

    /** A request of the login channel: the auth request it carries is answered with a failure. */
    public int sendRequest(AuthProtoReq request) {
        if (request instanceof AuthLoginRequest.LoginWithAuthReq) {
            sendRequest(((AuthLoginRequest.LoginWithAuthReq) request).mAuthData);
        }
        return 0;
    }

    /** Answers the JSON request (AuthRequest) with a failure. */
    public static void sendRequest(byte[] req) {
        if (req == null) return;
        REQUESTS.add(new String(req));
        ANSWERS.execute(() -> INSTANCE.answer(req));
    }

    private void answer(byte[] req) {
        JSONObject res = new JSONObject();
        try {
            JSONObject json = new JSONObject(new String(req));
            res.put("op_cmd", json.optString("op_cmd"));
            res.put("switch_user", json.optString("switch_user"));
            res.put("context", contextOf(json));
            res.put("uid", "0");
            res.put("errcode", ERR_NOT_AVAILABLE);
            res.put("description", NOT_AVAILABLE);
            res.put("uiaction", 1);
        } catch (JSONException e) {
            onLogOutput(("AuthJNI bad request: " + e).getBytes());
            return;
        }
        byte[] resBytes = res.toString().getBytes();
        IUdbResCallback hook = resCallback;
        if (hook != null && hook.onLoginResCallback(0, req, resBytes)) return;
        byte[] ctx = res.optString("context").getBytes(StandardCharsets.UTF_8);
        ByteBuffer event = ByteBuffer.allocate(2 + ctx.length + 2 + 4 + 4 + resBytes.length + 4).order(ByteOrder.LITTLE_ENDIAN);
        event.putShort((short) ctx.length).put(ctx);
        event.putShort((short) 0);
        event.putInt(ERR_NOT_AVAILABLE);
        event.putInt(resBytes.length).put(resBytes);
        event.putInt(AuthLoginEvent.LoginResNGEvent.RES_UAUTH);
        login.onEvent(0, AuthLoginEvent.EvtType.ETLOGIN_RES_NG, event.array());
    }

    /** The JSON text of each sign-in request received so far, oldest first. */
    public static List<String> requests() {
        return new ArrayList<>(REQUESTS);
    }

    /** The context of the request's section (every AuthRequest keeps it there), or "". */
    private static String contextOf(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            JSONObject section = json.optJSONObject(keys.next());
            if (section != null && section.has("context")) return section.optString("context");
        }
        return "";
    }

    /** A credit sign-in for this uid starts; it fails like any other. */
    public static void setCreditUidStr(byte[] uid) {
        JSONObject req = new JSONObject();
        try {
            req.put("op_cmd", String.valueOf(AuthRequest.OpCmd.OP_CREDIT_LOGIN));
            req.put("credit_login", new JSONObject().put("uid", new String(uid)).put("context", "CreditLogin"));
        } catch (JSONException e) {
            return;
        }
        sendRequest(req.toString().getBytes());
    }

    public static boolean setUdbInfo(byte[] info) {
        return true;
    }

    public static void setKVersion(int version) {
    }

    public static void insertVerifyAppid(byte[] appId) {
    }

    public static void setAntiCode(byte[] code, long time) {
    }

    public static void setAntiSectionEnable(boolean enable) {
    }

    public static void setCarrierType(int type) {
    }

    public static void setThirdLoginVerifyViewEnable(boolean enable) {
    }

    public static boolean setDeviceInfoExtend(byte[] json) {
        return true;
    }

    public static boolean setHeaderExtend(byte[] json) {
        return true;
    }

    public static void sendToServer(int subSrvType, byte[] data) {
    }

    public static void sendAntiReportReq() {
    }

    public static void unUseNewFeature() {
    }

    public static void qrLoginNotClearCredit() {
    }

    public static void logout() {
    }

    public static boolean isLoginOK() {
        return false;
    }

    /** No uid of either kind: empty text. */
    public static byte[] getUid(int kind) {
        return new byte[0];
    }

    public static byte[] getToken(byte[] uid, int type) {
        return null;
    }

    public static byte[] getToken2(byte[] uid, int type, byte[] verifyCode) {
        return null;
    }

    public static byte[] getTokenByPassport(byte[] passport, byte[] password, int type) {
        return null;
    }

    public static byte[] getWebToken() {
        return null;
    }

    public static byte[] getYYCookies() {
        return null;
    }

    public static byte[] getOTP(byte[] uid) {
        return null;
    }

    public static byte[] getOTPByUid(byte[] uid, byte[] packageName) {
        return null;
    }

    public static byte[] getTicket() {
        return null;
    }

    public static byte[] getCredit(byte[] creditId) {
        return null;
    }

    public static void clearCredit(byte[] creditId) {
    }

    public static byte[] getPassword() {
        return null;
    }

    public static byte[] getPassport() {
        return null;
    }

    public static byte[] getBaiduId() {
        return null;
    }

    public static byte[] decodeQRLoginData(byte[] data) {
        return null;
    }

    public static byte[] getSerNameApp(byte[] uri) {
        return null;
    }

    public static byte[] getDeviceData() {
        return null;
    }
}
