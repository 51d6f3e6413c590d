/*
 * Stands in for the auth SDK's native library and its sign-in server, which can't be had here.
 * Setup succeeds, and each sign-in request is answered the way the server answers it, along the
 * path a server answer takes: first the response hook (setLoginResCallback), then, unless the hook
 * keeps it, a login result event (LoginResNGEvent, packed as the login channel reads it, with the
 * answer's errcode as its server code) to the login channel AuthLoginImpl and its watchers:
 * - send_sms "sends" a six-digit code to the number: the code is kept for that number and logged
 *   (through the log callback, like the SDK's own lines), and the answer says it was sent;
 * - sms_reglogin with the number's kept code signs the number in (the code is used up); another
 *   code, or a number that no code was sent to, is refused (ERR_SMS_CODE);
 * - pwd_login with an account and a password signs the account in;
 * - credit_login with a uid that signed in before (and its credit, when given) signs it in again;
 * - every other request (third-party, QR code, ...) is answered "sign-in service not available".
 * Signing in makes the uid (a number) from the account or phone number, and the token, which is
 * also the uid's credit, from the uid and the code or password; uid, token and credit are read
 * back (getUid, getWebToken, getCredit, isLoginOK) until logout. Answers come on one background
 * thread, like replies from the network, never before a sender on a looper thread has gone on. The
 * requests it was sent are kept, in order, as the JSON text the server would have received
 * (requests()), and the codes as sent (smsCode).
 */
package com.yy.udbauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthJNI {
    /** errcode of the answer to a request that this server does not serve. */
    public static final int ERR_NOT_AVAILABLE = 503;
    public static final String NOT_AVAILABLE = "sign-in service not available";
    /** errcode of an SMS sign-in whose code is not the one sent to the number. */
    public static final int ERR_SMS_CODE = 1000012;
    /** errcode of a credit sign-in for a uid without a credit. */
    public static final int ERR_CREDIT = 1000007;

    private static final AuthJNI INSTANCE = new AuthJNI();
    private static final ExecutorService ANSWERS = Executors.newSingleThreadExecutor();
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    /** The code last sent to each number, until it signs in. */
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** The credit of each uid that signed in, until it is cleared. */
    private static final Map<String, String> CREDITS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final CopyOnWriteArraySet<IAuthWatcher> reportWatchers = new CopyOnWriteArraySet<>();
    private volatile IUdbResCallback resCallback;
    private volatile IUdbLogCallback logCallback;
    private volatile boolean initSuccess;
    /** The signed-in uid ("" while nobody is signed in) and its token. */
    private volatile String uid = "";
    private volatile String token;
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

    /** A request of the login channel: the auth request it carries is answered. */
    public int sendRequest(AuthProtoReq request) {
        if (request instanceof AuthLoginRequest.LoginWithAuthReq) {
            sendRequest(((AuthLoginRequest.LoginWithAuthReq) request).mAuthData);
        }
        return 0;
    }

    /**
     * Answers the JSON request (AuthRequest). Like a reply over the network, the answer can't come
     * before the sender has gone on: a sender on a looper thread (the UI) finishes what it is doing
     * (e.g. registering for the answer) before the answer thread takes the request.
     */
    public static void sendRequest(byte[] req) {
        if (req == null) return;
        REQUESTS.add(new String(req));
        Runnable answer = () -> ANSWERS.execute(() -> INSTANCE.answer(req));
        if (Looper.myLooper() != null) new Handler(Looper.myLooper()).post(answer);
        else answer.run();
    }

    private void answer(byte[] req) {
        JSONObject res = new JSONObject();
        try {
            JSONObject json = new JSONObject(new String(req));
            res.put("op_cmd", json.optString("op_cmd"));
            res.put("switch_user", json.optString("switch_user"));
            res.put("context", contextOf(json));
            res.put("uid", "0");
            switch (json.optInt("op_cmd", AuthRequest.OpCmd.OP_INVALID_REQ)) {
                case AuthRequest.OpCmd.OP_SEND_SMS:
                    sendSms(json.getJSONObject("send_sms").optString("user"), res);
                    break;
                case AuthRequest.OpCmd.OP_SMS_REG_LOGIN:
                    smsLogin(json.getJSONObject("sms_reglogin"), res);
                    break;
                case AuthRequest.OpCmd.OP_PASSWORD_LOGIN:
                    JSONObject pwd = json.getJSONObject("pwd_login");
                    String user = pwd.optString("user");
                    signIn(uidOf(user), user, pwd.optString("password"), res);
                    break;
                case AuthRequest.OpCmd.OP_CREDIT_LOGIN:
                    creditLogin(json.getJSONObject("credit_login"), res);
                    break;
                default:
                    refuse(ERR_NOT_AVAILABLE, NOT_AVAILABLE, res);
            }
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
        event.putInt(res.optInt("errcode"));
        event.putInt(resBytes.length).put(resBytes);
        event.putInt(AuthLoginEvent.LoginResNGEvent.RES_UAUTH);
        login.onEvent(0, AuthLoginEvent.EvtType.ETLOGIN_RES_NG, event.array());
    }

    /** Keeps a new code for the number and logs it, as the text message would bring it. */
    private void sendSms(String mobile, JSONObject res) throws JSONException {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        SMS_CODES.put(mobile, code);
        onLogOutput(("AuthJNI sms code " + code + " sent to " + mobile).getBytes());
        res.put("user", mobile).put("errcode", 0).put("description", "").put("uiaction", 0);
    }

    private void smsLogin(JSONObject req, JSONObject res) throws JSONException {
        String mobile = req.optString("mobile");
        String code = req.optString("sms_code");
        if (!code.equals(SMS_CODES.get(mobile))) {
            refuse(ERR_SMS_CODE, "sms code wrong", res);
            return;
        }
        SMS_CODES.remove(mobile);
        signIn(uidOf(mobile), mobile, code, res);
    }

    private void creditLogin(JSONObject req, JSONObject res) throws JSONException {
        String creditUid = req.optString("uid");
        String credit = CREDITS.get(creditUid);
        if (credit == null || (req.has("credit") && !credit.equals(req.optString("credit")))) {
            refuse(ERR_CREDIT, "credit expired", res);
            return;
        }
        signIn(creditUid, creditUid, credit, res);
    }

    /** Signs uid in with a token made from it and the secret (code, password or credit). */
    private void signIn(String signedIn, String user, String secret, JSONObject res) throws JSONException {
        String signedInToken = sha1Hex(signedIn + ":" + secret);
        CREDITS.put(signedIn, signedInToken);
        token = signedInToken;
        uid = signedIn;
        res.put("uid", signedIn).put("yyid", signedIn).put("user", user)
                .put("errcode", 0).put("description", "").put("uiaction", 0);
    }

    private static void refuse(int errcode, String description, JSONObject res) throws JSONException {
        res.put("errcode", errcode).put("description", description).put("uiaction", 1);
    }

    /** A uid made from the account: a positive number of ten digits. */
    private static String uidOf(String account) {
        return String.valueOf(1_000_000_000L + Long.parseLong(sha1Hex(account).substring(0, 12), 16) % 9_000_000_000L);
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code last sent to the number that has not signed in yet, or null. */
    public static String smsCode(String mobile) {
        return SMS_CODES.get(mobile);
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

    /** A credit sign-in for this uid starts with the credit kept for it. */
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
        INSTANCE.uid = "";
        INSTANCE.token = null;
    }

    public static boolean isLoginOK() {
        return !INSTANCE.uid.isEmpty();
    }

    /** The signed-in uid (kind 1); no anonymous uid (kind 0). Empty text for none. */
    public static byte[] getUid(int kind) {
        return kind == 1 ? INSTANCE.uid.getBytes() : new byte[0];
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
        String signedInToken = INSTANCE.token;
        return signedInToken == null ? null : signedInToken.getBytes();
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
        String credit = CREDITS.get(new String(creditId));
        return credit == null ? null : credit.getBytes();
    }

    public static void clearCredit(byte[] creditId) {
        CREDITS.remove(new String(creditId));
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
