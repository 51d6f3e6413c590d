/*
 * Implements IAuthSDK as a thin facade registered through @ServiceRegister: init checks an
 * AuthParam and hands its fields to AuthSDK.init, and most other methods turn String arguments
 * into bytes, call a static AuthJNI method and turn the returned bytes back into a String or long.
 * In the try-wrapped methods, any Throwable from the call is printed and becomes a null, 0 or
 * false result instead of reaching the caller. Callback, login and report access goes through the
 * object returned by AuthJNI.instance(), while configuration setters forward to static AuthSDK
 * methods, several of them under this object's lock. sendAntiReportReq only sends once AuthSDK
 * reports a successful init.
 */
package com.yy.udbauth;

import android.content.Context;

import com.dw.android.itna.DwItna;
import com.yy.udbauth.ui.IUdbHandleCallback;
import com.yy.udbauth.ui.IUdbResCallback;
import com.yy.udbauth.yyproto.outlet.IAuthLogin;
import com.yy.udbauth.yyproto.report.IAuthReport;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import tv.athena.annotation.ServiceRegister;
import tv.athena.klog.api.KLog;

@ServiceRegister(serviceInterface = IAuthSDK.class)
public class UnionAuthSDKInner implements IAuthSDK {

    /**
     * Tag for the KLog error messages written by init and the two callback setters.
     */
    private static final String TAG = "UDBAuth";

    @Override
    public boolean init(@NotNull Context context, @NotNull AuthParam authExtendParam) {
        // The null check still guards callers that pass null despite the annotation; a parameter
        // whose isNotInit() is true is rejected with false before AuthSDK sees any of its fields.
        if (authExtendParam == null || authExtendParam.isNotInit()) {
            KLog.e(TAG, "authExtendParam is not initialized");
            return false;
        }
        // The nine AuthParam fields are passed by position, so their order must match
        // AuthSDK.init's parameter list; its boolean result is returned unchanged.
        return AuthSDK.init(context, authExtendParam.appId, authExtendParam.appKey, authExtendParam.terminalType, authExtendParam.enableAnonymousLogin, authExtendParam.uid, authExtendParam.enableFast3rdLogin, authExtendParam.headerExtend, authExtendParam.deviceInfoExtend);
    }

    @Override
    @Deprecated()
    public byte[] getToken(String uid, int type) {
        try {
            // The caller's type code is passed straight through; uid.getBytes() uses the platform
            // default charset, and a null uid throws NullPointerException inside the try, so the
            // method returns null.
            return AuthJNI.getToken(uid.getBytes(), type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] getTokenB2(String uid, String password) {
        try {
            // Calls getToken2 with type 0 and returns its raw bytes; getToken2(String, String)
            // below makes the same call with type 2 and decodes the result.
            return AuthJNI.getToken2(uid.getBytes(), 0, password.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getToken2(String uid, String password) {
        try {
            // If getToken2 returns null, the String constructor throws NullPointerException and
            // the catch turns that into a null result as well.
            String token2 = new String(AuthJNI.getToken2(uid.getBytes(), 2, password.getBytes()));
            return token2;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 登录生成的token
     */
    @Override
    public String getToken(String uid) {
        try {
            // Differs from getTokenB only in using type code 2 instead of 0 and decoding the bytes
            // with the default charset.
            String token = new String(AuthJNI.getToken(uid.getBytes(), 2));
            return token;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取登录token(byte[])
     */
    @Override
    public byte[] getTokenB(String uid) {
        try {
            return AuthJNI.getToken(uid.getBytes(), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isLoginOK() {
        try {
            // A thrown error is reported as not logged in, so false can mean either state.
            return AuthJNI.isLoginOK();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getPassword() {
        try {
            return new String(AuthJNI.getPassword());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getAnonyUid() {
        try {
            String uidStr = new String(AuthJNI.getUid(0));
            // An empty result maps to 0 without parsing; non-numeric text makes parseLong throw,
            // and the catch also yields 0, while "12345" gives 12345L. getRealUid is the same with
            // argument 1.
            return uidStr.isEmpty() ? 0 : Long.parseLong(uidStr);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getRealUid() {
        try {
            String uidStr = new String(AuthJNI.getUid(1));
            return uidStr.isEmpty() ? 0 : Long.parseLong(uidStr);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getBaiduId() {
        try {
            String uidStr = new String(AuthJNI.getBaiduId());
            // There is no empty-string check here: an empty result makes parseLong throw
            // NumberFormatException, which the catch turns into 0, so both an empty and an
            // unparsable id end as 0.
            return Long.parseLong(uidStr);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getDeviceData() {
        try {
            return new String(AuthJNI.getDeviceData());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void unUseNewFeature() {
        // This call has no try/catch, so any error thrown by AuthJNI.unUseNewFeature reaches the
        // caller.
        AuthJNI.unUseNewFeature();
    }

    @Override
    public void insertVerifyAppid(String appid) {
        try {
            AuthJNI.insertVerifyAppid(appid.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPassport() {
        try {
            return new String(AuthJNI.getPassport());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] getYYCookies() {
        try {
            return AuthJNI.getYYCookies();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    //注销
    @Override
    public void clearCredit(String uid) {
        try {
            AuthJNI.clearCredit(uid.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //快速登录使用的uid
    @Override
    public void setCreditLoginUid(String uid) {
        try {
            // The uid is passed to AuthJNI.setCreditUidStr as default-charset bytes; a null uid is
            // caught and nothing is set.
            AuthJNI.setCreditUidStr(uid.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getCredit(String uid) {
        try {
            return new String(AuthJNI.getCredit(uid.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取web登录token
    @Override
    public String getWebToken() {
        try {
            return new String(AuthJNI.getWebToken());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    //解析二维码URI
    @Override
    public String decodeQRLoginData(String qrLoginUri) {
        try {
            return new String(AuthJNI.decodeQRLoginData(qrLoginUri.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    //用户名密码登录
    @Override
    public byte[] getTokenByPassportB(String passport, String password) {
        try {
            // Type 0 returns the raw token bytes; getTokenByPassport below uses type 2 and decodes
            // the result into a String.
            return AuthJNI.getTokenByPassport(passport.getBytes(), password.getBytes(), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getTokenByPassport(String passport, String password) {
        try {
            return new String(AuthJNI.getTokenByPassport(passport.getBytes(), password.getBytes(), 2));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean initOK() {
        return AuthSDK.initOK();
    }


    @Override
    public boolean sendAntiReportReq() {
        // Skips the request entirely until AuthSDK.initOK() is true; a true result means only that
        // the AuthJNI call returned without throwing.
        if (!initOK()) {
            return false;
        }

        try {
            AuthJNI.sendAntiReportReq();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getOTP(String uid) {
        try {
            return new String(AuthJNI.getOTP(uid.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getOTP(String uid, String queryUid) {
        try {
            // With a second uid, the lookup goes through getOTPByUid, which takes both values as
            // default-charset byte arrays.
            return new String(AuthJNI.getOTPByUid(uid.getBytes(), queryUid.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getPasswdSha1(String password) {
        return AUtils.getPasswdSha1(password);
    }

    @Override
    public AuthEvent.AuthBaseEvent toAuthEvent(byte[] data) {
        return AuthEvent.toAuthEvent(data);
    }

    @Override
    public void setLoginHandleCallback(@NotNull IUdbHandleCallback callback) {
        if (callback != null) {
            // A null callback is only logged, so whatever callback AuthJNI already holds stays
            // registered.
            AuthJNI.instance().setLoginHandleCallback(callback);
        } else {
            KLog.e(TAG, "setLoginHandleCallback is null");
        }
    }

    @Override
    public void setLoginResCallback(@NotNull IUdbResCallback callback) {
        if (callback != null) {
            AuthJNI.instance().setLoginResCallback(callback);
        } else {
            KLog.e(TAG, "setLoginResCallback is null");
        }
    }

    @Override
    public IAuthLogin getLogin() {
        // Not wrapped in try/catch: returns whatever the shared AuthJNI instance holds, and any
        // error reaches the caller.
        return AuthJNI.instance().getLogin();
    }


    @Override
    public IAuthReport getReport() {
        return AuthJNI.instance().getReport();
    }

    @Override
    public String getTicket() {
        try {
            return new String(AuthJNI.getTicket());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public String getSrvNameByUri(String uri) {
        try {
            return new String(AuthJNI.getSerNameApp(uri.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public synchronized boolean setDeviceInfoExtend(Map<String, String> deviceInfoExtend) {
        return AuthSDK.setDeviceInfoExtend(deviceInfoExtend);
    }

    @Override
    public synchronized boolean setHeaderExtend(Map<String, String> header) {
        return AuthSDK.setHeaderExtend(header);
    }

    @Override
    public void setTimeoutMode(AuthSDK.Mode mode) {
        AuthSDK.setTimeoutMode(mode);
    }

    @Override
    public synchronized void setVerifyViewEnable(boolean enable, IUdbVerifyCallback callback) {
        AuthSDK.setVerifyViewEnable(enable, callback);
    }

    @Override
    public String generateContext() {
        return AuthSDK.generateContext();
    }

    @Override
    public String getQRLoginURL(String appId, String activeCode, String ext, boolean urlEncode) {
        return AuthSDK.getQRLoginURL(appId, activeCode, ext, urlEncode);
    }

    @Override
    public synchronized void setAntiSectionEnable(boolean enable) {
        AuthSDK.setAntiSectionEnable(enable);
    }

    @Override
    public void setBdId(String cuid, String captchaid) {
        // Forwards straight to DwItna instead of AuthSDK or AuthJNI.
        DwItna.setBdId(cuid, captchaid);
    }

}
