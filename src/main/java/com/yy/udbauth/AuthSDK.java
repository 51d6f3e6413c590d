/*
 * Acts as the static entry point of the auth SDK: it sets up global state and the native library
 * through init, then forwards token, credential, uid and device queries to AuthJNI. Most getters
 * turn a String into default-charset bytes, call the native side and decode the returned bytes.
 * Any Throwable is printed and turned into null, 0 or false. The volatile sInitOK flag is set only
 * by init, and several methods check it first, so init must succeed before they do anything. A
 * connectivity receiver registered during init keeps the native carrier type current.
 */
package com.yy.udbauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.dw.android.itna.DwItna;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.udbauth.log.LogHelper;
import com.yy.udbauth.monitor.ABTestManager;
import com.yy.udbauth.monitor.HiidoManager;
import com.yy.udbauth.ui.IUdbFaceVerifyCallback;
import com.yy.udbauth.utils.HttpUtils;
import com.yy.udbauth.yyproto.outlet.IAuthLogin;
import com.yy.udbauth.yyproto.report.IAuthReport;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.ILogService;
import tv.athena.klog.api.KLog;
import tv.athena.klog.api.LogLevel;

import unnamed.AxisCenter;
import unnamed.ContextHolder;
import unnamed.ProcessNameHelper;

public class AuthSDK {
    private static final String TAG = "UDBAuth";
    /**
     * Set only by init, from the result of AuthJNI.setUdbInfo, and forced back to false when init
     * throws. Because init returns early only when this is true, a failed init can be retried.
     */
    private static volatile boolean sInitOK = false;
    /**
     * Guarded by slock, so each generateContext call gets a distinct value. As an int it wraps to
     * negative after Integer.MAX_VALUE increments.
     */
    private static int sCounter = 0;
    /**
     * A zero-length array used only as the monitor for generateContext.
     */
    private static final byte[] slock = new byte[0];
    /**
     * A plain static with an unsynchronized getter and setter, so a value set on one thread has no
     * visibility guarantee on another.
     */
    private static IUdbFaceVerifyCallback sIUdbFaceVerifyCallback;

    /**
     * Registered by init for connectivity broadcasts. On each change it reads the carrier type
     * from the stored application context and passes it to native code. It catches every Throwable
     * so that a failure in native code does not escape onReceive.
     */
    public static class MyBroadcastReceiver extends BroadcastReceiver {
        public MyBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AuthJNI.setCarrierType(AUtils.getCarrierType(Global.getContext()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created and registered only while null, so repeated init attempts after a failure do not
     * register a second receiver.
     */
    private static MyBroadcastReceiver mMyBroadcastReceiver;

    public static IUdbFaceVerifyCallback getIUdbFaceVerifyCallback() {
        return sIUdbFaceVerifyCallback;
    }

    public static void setIUdbFaceVerifyCallback(IUdbFaceVerifyCallback callback) {
        sIUdbFaceVerifyCallback = callback;
    }

    public static void getHdidSdkCodeAndReport() {
        HttpUtils.antiGetHdidSdkCodeAndReport();
    }

    public static IAuthLogin getLogin() {
        return AuthJNI.instance().getLogin();
    }

    public static IAuthReport getReport() {
        return AuthJNI.instance().getReport();
    }

    /**
     * Passes the caller's type straight to native code. A null uid throws NullPointerException
     * inside the try, so the method returns null.
     */
    @Deprecated
    public static byte[] getToken(String uid, int type) {
        try {
            return AuthJNI.getToken(uid.getBytes(), type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same native call as getToken(uid, type) with type 0, returning the raw bytes.
     */
    public static byte[] getTokenB(String uid) {
        try {
            return AuthJNI.getToken(uid.getBytes(), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses type 2 and decodes the bytes with the default charset. If native code returns null, the
     * String constructor throws and the catch returns null.
     */
    public static String getToken(String uid) {
        try {
            return new String(AuthJNI.getToken(uid.getBytes(), 2));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    //通过passport/password 获取token
    public static byte[] getTokenByPassportB(String passport, String password) {
        // Byte form with type 0. A null passport or password ends in the catch and returns null.
        try {
            return AuthJNI.getTokenByPassport(passport.getBytes(), password.getBytes(), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * String form of the passport lookup with type 2, decoded like getToken(uid).
     */
    public static String getTokenByPassport(String passport, String password) {
        try {
            return new String(AuthJNI.getTokenByPassport(passport.getBytes(), password.getBytes(), 2));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Adds a verification code to the token request. The byte form uses type 0 and getToken2 uses
     * type 2.
     */
    public static byte[] getTokenB2(String uid, String verifyCode) {
        try {
            return AuthJNI.getToken2(uid.getBytes(), 0, verifyCode.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getToken2(String uid, String verifyCode) {
        try {
            return new String(AuthJNI.getToken2(uid.getBytes(), 2, verifyCode.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No argument is needed, because the native side supplies whatever state it holds. A null
     * result gives null through the catch.
     */
    public static String getWebToken() {
        try {
            return new String(AuthJNI.getWebToken());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getYYCookies() {
        try {
            return AuthJNI.getYYCookies();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    //注意：返回值有可能是null
    public static String getOTP(String uid) {
        try {
            return new String(AuthJNI.getOTP(uid.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    //注意：返回值有可能是null
    public static String getOTP(String uid, String packageName) {
        try {
            return new String(AuthJNI.getOTPByUid(uid.getBytes(), packageName.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins appId, current millis, "_" and the pre-incremented counter. For example, appId "A",
     * millis 1234 and a previous counter of 4 give "A12345_5". The lock keeps two calls in the
     * same millisecond from getting the same counter. There is no separator between appId and
     * millis.
     */
    public static String generateContext() {
        synchronized (slock) {
            return Global.getAppId() + System.currentTimeMillis() + "_" + ++sCounter;

        }
    }

    public static void sendToServer(int subSrvType, byte[] data) {
        try {
            AuthJNI.sendToServer(subSrvType, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without touching native code until init has succeeded, and also returns false
     * if the native call throws.
     */
    public static boolean isLoginOK() {
        if (!initOK()) {
            Log.w(TAG, "not initOK to isLoginOK!!");
            return false;
        }
        try {
            return AuthJNI.isLoginOK();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills ContextHolder before asking AxisCenter for the log service, because that configuration
     * reads those fields. isMainProcess is true when the current process name equals the package
     * name. Output is set to info level. A null context throws here, since nothing catches it.
     */
    public static void initKlog(Context context) {
        ContextHolder.appContext = context;
        ContextHolder.packageName = context.getPackageName();
        ContextHolder.processName = ProcessNameHelper.getProcessName();
        ContextHolder.debuggable = false;
        ContextHolder.isMainProcess = ContextHolder.packageName.equals(ContextHolder.processName);
        ((ILogService) AxisCenter.INSTANCE.getService(ILogService.class)).config().logLevel(LogLevel.INSTANCE.getLEVEL_INFO()).apply();
        authLog("KLog is ready");
    }

    /**
     * The overloads below only fill in defaults: uid "0", enableQuic false, and null extension
     * maps. They all end in the nine-argument init.
     */
    public static boolean init(Context context, String appId, String appKey, String appVersion, boolean enableBackupDns, boolean enableQuic) {
        return init(context, appId, appKey, appVersion, enableBackupDns, "0", enableQuic);
    }

    public static boolean init(Context context, String appId, String appKey, String appVersion, boolean enableBackupDns) {
        return init(context, appId, appKey, appVersion, enableBackupDns, "0", false);
    }


    public static boolean init(Context context, String appId, String appKey, String appVersion, boolean enableBackupDns, String uid) {
        return init(context, appId, appKey, appVersion, enableBackupDns, uid, false);
    }

    private static boolean init(Context context, String appId, String appKey, String appVersion, boolean enableBackupDns, String uid, boolean enableQuic) {
        return init(context, appId, appKey, appVersion, enableBackupDns, uid, enableQuic, null, null);
    }


    public static boolean init(Context context, String appId, String appKey, String appVersion, boolean enableBackupDns, boolean enableQuic, Map<String, String> headerExtend, Map<String, String> deviceInfoExtend) {
        return init(context, appId, appKey, appVersion, enableBackupDns, "0", enableQuic, headerExtend, deviceInfoExtend);
    }

    public static boolean init(Context context, String appId, String appKey, String appVersion, boolean enableBackupDns, String uid, Map<String, String> headerExtend, Map<String, String> deviceInfoExtend) {
        return init(context, appId, appKey, appVersion, enableBackupDns, uid, false, headerExtend, deviceInfoExtend);
    }

    /**
     * Returns true at once if an earlier call succeeded. Otherwise it stores globals, loads the
     * native library, builds one JSON config for setUdbInfo and then runs the follow-up native and
     * plugin setup. The return value is the setUdbInfo result unless a later step throws.
     */
    public static boolean init(Context context, String appId, String appKey, String appVersion, boolean enableBackupDns, String uid, boolean enableQuic, Map<String, String> headerExtend, Map<String, String> deviceInfoExtend) {
        if (initOK()) {
            return true;
        }
        String deviceId = null;
        try {
            // Stores the application context rather than the caller's context, so later users such
            // as the broadcast receiver do not keep an Activity alive.
            Global.setContext(context.getApplicationContext());
            Global.setAppId(appId);
            Global.setAppKey(appKey);
            // LogHelper is initialised early because both catch blocks write through it.
            LogHelper.getInstance().init(context);
            AuthSDK.authLog("udb version:2.15.36-gquic");
            // The library must be loaded before any static AuthJNI native call below.
            AuthJNI.instance().loadLibrary();
            if (mMyBroadcastReceiver == null) {
                mMyBroadcastReceiver = new MyBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.getApplicationContext().registerReceiver(mMyBroadcastReceiver, filter);
            }
            // Can be null. That case is handled after the JSON is built, by adding the library
            // list and logging a device error.
            deviceId = AUtils.getDeviceId(context);
            // getDir creates the private "auth" directory if needed. Its absolute path goes to
            // native code as "filepath".
            File fdir = context.getDir("auth", Context.MODE_PRIVATE);
            JSONObject json = new JSONObject();
            json.put("appid", appId);
            json.put("appkey", appKey);
            json.put("appver", AUtils.getPackageAndVersion(context));
            json.put("deviceid", deviceId);
            json.put("sdkver", "2.15.36-gquic");
            json.put("deviceinfo", AUtils.getDeviceInfo(context));
            json.put("devicename", AUtils.getDeviceManufacturer() + " " + AUtils.getDeviceModel());
            json.put("imei", AUtils.getIMEI(context));
            json.put("mac", AUtils.getMacAddress(context));
            json.put("platform", "0");
            json.put("lcid", "2052");
            json.put("mnc", AUtils.getMNC(context));
            json.put("mcc", AUtils.getMCC(context));
            json.put("systemver", AUtils.getOSVersionName());
            // The enableBackupDns argument is sent under the key "enableAnony", and enableQuic is
            // sent under "enableFast".
            json.put("enableAnony", enableBackupDns);
            json.put("terminaltype", appVersion);
            json.put("filepath", fdir.getAbsolutePath());
            json.put("uid", uid);
            json.put("enableFast", enableQuic);
            json.put("hdid", HiidoSDK.instance().getHdid(context));
            if (deviceId == null) {
                json.put("libs", AUtils.getLibList(context));
                LogHelper.getInstance().logToDBWithDeviceError(3, "", appId, "", "", "", "device_error:" + json.toString());
            }
            // Each map becomes a nested JSON object. A null map leaves its key out entirely.
            if (headerExtend != null) {
                json.put("header_extend", new JSONObject(headerExtend));
            }
            if (deviceInfoExtend != null) {
                json.put("deviceinfo_extend", new JSONObject(deviceInfoExtend));
            }
            // Only this result decides sInitOK. A failing initLib just logs "loadlib error!" and
            // does not change the return value.
            sInitOK = AuthJNI.setUdbInfo(json.toString().getBytes());
            AuthJNI.setKVersion(DwItna.getKVersion());

            if (AuthJNI.instance().initLib(context, appId)) {
                authLog("loadlib ok!");
            } else {
                authLog("loadlib error!");
            }

            AuthJNI.instance().initWatcher();

            AuthJNI.instance();
            // Registers a fixed appid, the same way insertVerifyAppid would.
            AuthJNI.insertVerifyAppid("yyim".getBytes());
            // request sdk code and hand it to the native library
            HttpUtils.antiGetSdkCodeReqAndSetNative();
            // Runs even when setUdbInfo returned false. A uid that is not a number is read as 0
            // there.
            initPlugin(context, appKey, appId, uid);

            // Logs the sdk code length, or "0" when there is none. The code and its time go to
            // native code only when the code is present.
            KLog.w(TAG, "sdkcode szie:" + (AuthMiniSDK.getSdkCode() == null ? "0" : AuthMiniSDK.getSdkCode().length));
            if (AuthMiniSDK.getSdkCode() != null) {
                AuthJNI.setAntiCode(AuthMiniSDK.getSdkCode(), AuthMiniSDK.getSdkCodeTime());
            }
            return sInitOK;
        } catch (JSONException e) {
            e.printStackTrace();
            LogHelper.getInstance().logToDBWithDeviceError(3, deviceId, appId, "", "", "", "auth_init_failed_by_json_err: " + e.getMessage() + ", libs:" + AUtils.getLibList(context));
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.getInstance().logToDBWithDeviceError(3, deviceId, appId, "", "", "", "auth_init_failed_by_unknown_err : " + e.getMessage() + ", libs:" + AUtils.getLibList(context));
        }
        // Reached only from the catch blocks, so a retried init starts again from a cleared flag.
        sInitOK = false;
        return false;
    }

    /**
     * Parses uid to a long for the statistics manager. "12345" becomes 12345L, while "0", "abc" or
     * null all end as 0L. The UI manager is initialised after that.
     */
    private static void initPlugin(Context context, String appKey, String appId, String uid) {
        long uidLong = 0L;
        try {
            uidLong = Long.parseLong(uid);
        } catch (Exception e) {
            // non-numeric uid stays 0
        }
        HiidoManager.getInstance().initHiido(context, appId, appKey, uidLong);
        UiManager.getInstance().init(context);
    }

    /**
     * 获取凭证接口
     */
    public static String getTicket() {
        try {
            return new String(AuthJNI.getTicket());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads native uid kind 1. An empty string gives 0, and a non-numeric string throws
     * NumberFormatException, which the catch also turns into 0.
     */
    public static long getRealUid() {
        if (!initOK()) {
            Log.w(TAG, "not initOK to getRealUid!!");
            return 0;
        }

        try {
            String uid = new String(AuthJNI.getUid(1));
            if (uid.isEmpty()) {
                return 0;
            } else {
                return Long.parseLong(uid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same as getRealUid but with native uid kind 0.
     */
    public static long getAnonyUid() {
        if (!initOK()) {
            Log.w(TAG, "not initOK to getAnonyUid!!");
            return 0;
        }

        try {
            String uid = new String(AuthJNI.getUid(0));
            if (uid.isEmpty()) {
                return 0;
            } else {
                return Long.parseLong(uid);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Pushes the credit uid string to native code. A null credid is caught and ignored.
     */
    public static void setCreditLoginUid(String credid) {
        try {
            AuthJNI.setCreditUidStr(credid.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the native credit bytes for the given id. A null result or null id returns null.
     */
    public static String getCredit(String creditid) {
        try {
            return new String(AuthJNI.getCredit(creditid.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The native clear is called by id. Failures are only printed.
     */
    public static void clearCredit(String creditid) {
        try {
            AuthJNI.clearCredit(creditid.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the native password bytes, or returns null on any failure.
     */
    public static String getPassword() {
        try {
            return new String(AuthJNI.getPassword());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setLogCallback(IUdbLogCallback callback) {
        AuthJNI.instance().setUdbLogCallback(callback);
    }

    /**
     * Passes the raw QR payload to native code and decodes its result. It returns null on failure.
     */
    public static String decodeQRLoginData(String data) {
        try {
            return new String(AuthJNI.decodeQRLoginData(data.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike most methods here, the native call is not wrapped in try/catch, so anything it throws
     * reaches the caller.
     */
    public static void setQrLoginNotClearCredit() {
        if (!initOK()) {
            Log.w(TAG, "not initOK to qrLoginNotClearCredit!!");
            return;
        }
        AuthJNI.qrLoginNotClearCredit();
    }

    /**
     * Purely a Java-side helper. It does not depend on init.
     */
    public static String getPasswdSha1(String password) {
        return AUtils.getPasswdSha1(password);
    }

    //注意：返回值有可能是null
    public static String getSrvNameByUri(String uri) {
        try {
            return new String(AuthJNI.getSerNameApp(uri.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拼接二维码登陆链接
     */
    public static String getQRLoginURL(String loginFrom, String isProd, String returnUrl, boolean isSlide) {
        try {
            StringBuilder sb = new StringBuilder("https://login.example/open/qrcode/init.do?encryptType=");
            sb.append(isSlide ? 1 : 0);
            if (loginFrom != null) {
                sb.append("&appid=");
                sb.append(loginFrom);
            }
            if (isProd != null) {
                sb.append("&clientType=");
                sb.append(isProd);
            }
            if (returnUrl != null) {
                sb.append("&cbkType=");
                sb.append(returnUrl);
            }
            byte[] dev = AuthJNI.getDeviceData();
            if (dev != null) {
                sb.append("&devmsg=");
                sb.append(new String(dev));
            }
            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same native device data used by getQRLoginURL, returned as a String, or null if the native
     * side returns null.
     */
    public static String getDeviceData() {
        try {
            return new String(AuthJNI.getDeviceData());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置设备信息扩展字段.
     */
    public static synchronized boolean setDeviceInfoExtend(Map<String, String> deviceInfoExtendMap) {
        if (!initOK()) {
            return false;
        }
        if (deviceInfoExtendMap == null) {
            return false;
        }
        JSONObject json = new JSONObject(deviceInfoExtendMap);
        return AuthJNI.setDeviceInfoExtend(json.toString().getBytes());
    }

    /**
     * 设置协议头的扩展字段.
     */
    public static synchronized boolean setHeaderExtend(Map<String, String> headerExtendMap) {
        if (!initOK()) {
            return false;
        }
        if (headerExtendMap == null) {
            return false;
        }

        JSONObject json = new JSONObject(headerExtendMap);
        return AuthJNI.setHeaderExtend(json.toString().getBytes());
    }

    /**
     * Decodes the native passport bytes, or returns null on failure.
     */
    public static String getPassport() {
        try {
            return new String(AuthJNI.getPassport());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getRealUid, an empty string is not handled separately. Long.parseLong throws on it
     * and the catch returns 0, so an empty value and a failure look the same.
     */
    public static long getBaiduId() {
        if (!initOK()) {
            Log.w(TAG, "not initOK to getBaiduId!!");
            return 0;
        }
        try {
            return Long.parseLong(new String(AuthJNI.getBaiduId()));
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Forwards directly to native code, with no init check and no catch.
     */
    public static void unUseNewFeature() {
        AuthJNI.unUseNewFeature();
    }

    public static void insertVerifyAppid(String appid) {
        try {
            AuthJNI.insertVerifyAppid(appid.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates tag and msg with no separator, so tag "A" and msg "b" log "Ab". It goes only to
     * the native log output.
     */
    public static void authLog(String tag, String msg) {
        AuthJNI.instance().onLogOutput((tag + msg).getBytes());
    }

    /**
     * Prefixes the text with "UDBAuth" for native output and also writes msg to logcat at debug
     * level.
     */
    public static void authLog(String msg) {
        AuthJNI.instance().onLogOutput(("UDBAuth" + msg).getBytes());
        Log.d(TAG, msg);
    }

    /**
     * The throwable is added through its toString, so only its class and message appear, not the
     * stack trace.
     */
    public static void authLog(String msg, String s, Throwable throwable) {
        AuthJNI.instance().onLogOutput((msg + s + throwable).getBytes());
    }

    public static void setBdId(String appid, String bdid) {
        DwItna.setBdId(appid, bdid);
    }

    /**
     * A volatile read, so a success recorded by init on one thread is visible to callers on
     * others.
     */
    public static boolean initOK() {
        return sInitOK;
    }

    /**
     * 手动魔方设置开关
     */
    public static synchronized void setAntiSectionEnable(boolean state) {
        if (!initOK()) {
            throw new RuntimeException("It must be invoked after init()");
        }

        ABTestManager.getInstance().setRunCodeState(state ? "RunCode_On" : "RunCode_Off");
    }

    /**
     * 设置滑动验证视图开关及回调
     */
    public static synchronized void setVerifyViewEnable(boolean enable, IUdbVerifyCallback callback) {
        if (!initOK()) {
            throw new RuntimeException("It must be invoked after init()");
        }
        AuthSDK.authLog("setVerifyViewEnable:" + enable);
        UiManager.getInstance().setSlideViewEnable(enable);
        UiManager.getInstance().setIUdbVerifyCallback(callback);
    }

    /**
     * Forwards the interval unchanged. No range check or init check is done here.
     */
    public static void setLoginCallbackInterval(int lcbInterval) {
        AuthJNI.instance().setLoginCallbackInterval(lcbInterval);
    }

    /**
     * Returns true once the native call returns without throwing. It returns false before init or
     * on any Throwable.
     */
    public static boolean sendAntiReportReq() {
        if (!initOK()) {
            return false;
        }
        try {
            AuthJNI.sendAntiReportReq();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parsing is left entirely to AuthEvent.toAuthEvent.
     */
    public static AuthEvent.AuthBaseEvent toAuthEvent(byte[] data) {
        AuthEvent.AuthBaseEvent authBaseEvent = AuthEvent.toAuthEvent(data);
        return authBaseEvent;
    }

    /**
     * Checks AuthJNI's own initSuccess rather than sInitOK, so it can run even when setUdbInfo
     * failed, as long as the native side reports success.
     */
    public static void logout() {
        try {
            if (AuthJNI.instance().initSuccess()) {
                AuthJNI.logout();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setThirdLoginVerifyViewEnable(boolean enable) {
        AuthJNI.setThirdLoginVerifyViewEnable(enable);
    }

    /**
     * Sets a static flag inside AuthEvent that applies to every later event. A null mode matches
     * neither branch and leaves the flag as it was.
     */
    public static void setTimeoutMode(Mode mode) {
        if (mode == Mode.Separate) {
            AuthEvent.useSeparateTimeoutEvent = true;
        }
        if (mode == Mode.Merge) {
            AuthEvent.useSeparateTimeoutEvent = false;
        }
    }

    /**
     * Merge clears AuthEvent.useSeparateTimeoutEvent and Separate sets it, as chosen through
     * setTimeoutMode.
     */
    public enum Mode {
        Merge, Separate
    }
}
