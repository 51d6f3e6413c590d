/*
 * Reports device, system and app details to web pages through JavaScript-bridge methods. Most
 * methods read one value and pass it to the callback, serialized and quoted, and also return it as
 * a string. deviceInfo collects many of these values into one JSON object. It uses the application
 * context, whereas appBuild, appVersion and getHdid use the context the bridge passes in. appBuild
 * and appVersion need that context to be non-null.
 */
package com.yy.yycampro.baselib.framework.webview.method

import android.content.Context
import android.os.Build

import androidx.annotation.RequiresPermission

import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.utils.LanguageUtil
import com.yy.yycampro.baselib.utils.NetworkUtils

import org.json.JSONObject

import tv.athena.klog.api.KLog

import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.ContextHolder
import unnamed.DeviceUtils
import unnamed.EnvManager
import unnamed.GsonUtils3
import unnamed.TextUtils2
import unnamed.VersionUtils

class DeviceMethod {
    private val TAG = "JsMethod-DeviceMethod"

    @JsMethod
    fun appBuild(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        // context!! throws when the bridge supplies no context, so this method cannot be called
        // without one.
        var build = VersionUtils.getVersionCode(context!!)
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(build), "'", it) }
        return build.toString()
    }

    @JsMethod
    fun appVersion(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        var version = VersionUtils.getVersionName(context!!)
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(version), "'", it) }
        return version
    }

    @JsMethod
    fun deviceCountryCode(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        var countryCode = DeviceUtils.getCountryCode()
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(countryCode), "'", it) }
        return countryCode
    }

    @JsMethod
    @RequiresPermission
    fun deviceInfo(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        var data = ResultData();
        var jsonObject = JSONObject()
        try {
            // Same mapping as networkStatus: WiFi 2, Cellular 1, and both NoNetwork and Other 0.
            // The when is exhaustive over NetType, so adding an enum value breaks compilation
            // until both places are updated.
            var netAvailable = when (NetworkUtils.getNetType()) {
                com.yy.yycampro.baselib.utils.NetworkUtils.NetType.WiFi -> 2
                com.yy.yycampro.baselib.utils.NetworkUtils.NetType.Cellular -> 1
                com.yy.yycampro.baselib.utils.NetworkUtils.NetType.NoNetwork -> 0
                com.yy.yycampro.baselib.utils.NetworkUtils.NetType.Other -> 0
            }
            val uid = AxisCenter.getService(ILoginService::class.java)?.getUid() ?: 0L
            val application = AppContextHolder.getAppContext();
            jsonObject.put("uid", uid)
            jsonObject.put("system", "Android")
            jsonObject.put("romVersion", Build.VERSION.RELEASE)
            jsonObject.put("romName", Build.MODEL)
            jsonObject.put("systemVersion", Build.VERSION.RELEASE)
            var versionInfo = VersionUtils.getVersionInfo(application)
            // Beta builds and debug runs get a suffix, so version name "1.2.0" is reported as
            // "1.2.0_beta".
            var appVersion = if (versionInfo.isBeta || ContextHolder.debug) {
                "${versionInfo.versionName}_beta"
            } else {
                versionInfo.versionName
            }
            jsonObject.put("appVersion", appVersion)
            jsonObject.put("networkStatus", netAvailable)
            jsonObject.put("deviceName", Build.DEVICE)
            jsonObject.put("brand", Build.BRAND)
            jsonObject.put("manufacturer", Build.MANUFACTURER)
            // Read with the application context, not the context the bridge supplied.
            jsonObject.put("hdid", HiidoSDK.instance().getHdidSync(application))
            jsonObject.put("countryCode", DeviceUtils.getCountryCode())
            jsonObject.put("languageCode", LanguageUtil.getLanguageCode())
            jsonObject.put("isGlobal", 0)
            KLog.i(TAG, "deviceInfo: $jsonObject")
            // The JSONObject is put between quotes directly, without going through
            // GsonUtils3.toJson.
            callback?.invokeCallback("'$jsonObject'")
        } catch (e: java.lang.Exception) {
            // On failure the callback gets ResultData with code -1. The return value is still the
            // partially filled jsonObject, holding the fields put before the exception.
            data.code = -1
            var result = GsonUtils3.toJson(data)
            callback?.let { TextUtils2.invokeCallbackConcat("'", result, "'", it) }
        }
        return jsonObject.toString()
    }


    @JsMethod
    fun deviceName(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        var model = Build.MODEL
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(model), "'", it) }
        return model
    }

    @JsMethod
    fun environment(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        EnvManager.isProductEnv()
        // The reported environment is the fixed string "Online".
        var env = "Online"
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(env), "'", it) }
        return env
    }


    @JsMethod
    fun getHdid(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        // Uses the context the bridge passed in, which may be null, unlike deviceInfo.
        var hdid = HiidoSDK.instance().getHdidSync(context)
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(hdid), "'", it) }
        return hdid
    }

    @JsMethod
    fun isGlobal(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        // Matches the constant isGlobal 0 written by deviceInfo.
        val isGlobal = false
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(isGlobal), "'", it) }
        return isGlobal.toString()
    }

    @JsMethod
    @RequiresPermission
    fun networkStatus(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        // A connection of type Other is reported as 0, indistinguishable from having no network.
        val status = when (NetworkUtils.getNetType()) {
            NetworkUtils.NetType.NoNetwork -> {
                // 0:无网络
                0
            }
            NetworkUtils.NetType.Cellular -> {
                //1:移动网络
                1
            }
            NetworkUtils.NetType.WiFi -> {
                //2:wifi网络
                2
            }
            NetworkUtils.NetType.Other -> {
                // 0:无网络
                0
            }
        }
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(status), "'", it) }
        return status.toString()
    }


    @JsMethod
    fun systemName(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        // Constant system name, the same value deviceInfo puts in "system".
        var system = "Android"
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(system), "'", it) }
        return system
    }

    @JsMethod
    fun systemVersion(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        var version = Build.VERSION.RELEASE
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(version), "'", it) }
        return version
    }
}
