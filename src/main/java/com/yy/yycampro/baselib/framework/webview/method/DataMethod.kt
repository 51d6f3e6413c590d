/*
 * Exposes native data to web pages through a JavaScript bridge. Each method marked @JsMethod works
 * out a value and passes it to the optional callback, usually serialized with GsonUtils3.toJson
 * and placed between single quotes. It also returns a string form of the result. Two key/value
 * stores are shared with the page. WEB_CACHE lives in memory and is shared by every instance
 * through the companion object, while CommonPrefs keeps values on disk. A getter finds a value
 * only after the matching save call has stored that key, and otherwise reports an empty string.
 */
package com.yy.yycampro.baselib.framework.webview.method

import android.content.Context

import androidx.core.app.NotificationManagerCompat

import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.google.gson.Gson
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.api.translate.ITranslateService
import com.yy.yycampro.baselib.framework.webview.UiJsParam
import com.yy.yycampro.baselib.framework.webview.WebToNativeNotify
import com.yy.yycampro.baselib.utils.LanguageUtil

import org.json.JSONObject

import tv.athena.klog.api.KLog

import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.CommonHelpers
import unnamed.CommonPrefs
import unnamed.DeviceUtils
import unnamed.GsonUtils3
import unnamed.HttpParams
import unnamed.TextUtils2

class DataMethod {

    /**
     * Tag passed to the error and debug logs below, so bridge failures can be filtered by class.
     */
    private val TAG = "JsMethod-DataMethod"

    /**
     * countryCode(null, function (result) {
     *    $('#countryCode').html(result);
     * });
     */
    @JsMethod
    fun countryCode(@Param callback: IApiModule.JsCallback?): String {
        // The same country code goes to the callback, quoted and serialized, and is returned as a
        // plain string.
        var countryCode = DeviceUtils.getCountryCode()
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(countryCode), "'", it) }
        return countryCode
    }

    /**
     * getCurrentLanguage(null, function (result) {
     * $('#getCurrentLanguage').html(result)
     * });
     */
    @JsMethod
    fun getCurrentLanguage(@Param callback: IApiModule.JsCallback?): String {
        // On success this ResultData keeps its defaults, so the return value is that default JSON,
        // and the language code reaches only the callback.
        var data = ResultData()
        try {
            val language = LanguageUtil.getLanguageCode()
            callback?.invokeCallback("'${GsonUtils3.toJson(language)}'")
        } catch (e: java.lang.Exception) {
            TextUtils2.logErrorWithMessage(e, "getCurrentLanguage: e = ", TAG)
            data.code = -1
            data.msg = e.message.orEmpty()
            callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(data), "'", it) }
        }
        return GsonUtils3.toJson(data)
    }

    /**
     * getHttpHeader({}, function (result) {
     * $('#getHttpHeader').html(result);
     * });
     * 获取Http头相关信息
     */
    @JsMethod
    fun getHttpHeader(@Param param: String?, @Param callback: IApiModule.JsCallback?): String {
        val jsonObject = JSONObject()
        // Each common header becomes one top-level field. The object's raw toString is sent as is,
        // without GsonUtils3.toJson, unlike most methods here.
        for (entry in HttpParams.buildCommonHeaders().entries) {
            jsonObject.put(entry.key, entry.value)
        }
        callback?.let { TextUtils2.invokeCallbackConcat("'", jsonObject.toString(), "'", it) }
        return jsonObject.toString()
    }

    /**
     * getNotificationPermission1({}, function (result) {
     * // 这里获取手机是否开通了通知权限
     * });
     */
    @JsMethod
    fun getNotificationPermission1(@Param param: String?, @Param callback: IApiModule.JsCallback?): String {
        // Reads the application-wide notification switch and returns "true" or "false".
        val notificationEnable = NotificationManagerCompat.from(AppContextHolder.getAppContext()).areNotificationsEnabled()
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(notificationEnable), "'", it) }
        return notificationEnable.toString()
    }

    @JsMethod
    fun getOtp(@Param param: String?, @Param callback: IApiModule.JsCallback?): String {
        // Falls back to an empty string when no ILoginService is registered.
        val otp = AxisCenter.getService(ILoginService::class.java)?.getOtp() ?: ""
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(otp), "'", it) }
        return otp
    }

    /**
     * 直接返回空
     */
    @JsMethod
    fun getVipInfo(@Param callback: IApiModule.JsCallback?): String {
        // The callback gets an empty string, serialized and quoted, and an empty string is
        // returned.
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(""), "'", it) }
        return ""
    }


    /**
     * 从内存缓存中读取 web 端保存的数据
     * getWebDataFromCache({"key":"VALUE_XXX"}, function (result) {});
     */
    @JsMethod
    fun getWebDataFromCache(@Param jsonParam: String, @Param callback: IApiModule.JsCallback?): String {
        // Result object built from the request; its code becomes -1 and its msg the exception
        // message only when parsing or lookup throws.
        var data = CommonHelpers.newResultData(jsonParam)
        try {
            val jsonObject = JSONObject(jsonParam)
            // optString gives "" for a missing "key", so the lookup uses the empty key. Absent
            // entries fall back to "". Example: after saveWebDataToCache({"a":"1"}), {"key":"a"}
            // yields "1".
            val key = jsonObject.optString("key")
            val value = WEB_CACHE[key] ?: ""
            // Only the callback receives the looked-up value; the return value is the ResultData
            // JSON.
            callback?.invokeCallback("'${GsonUtils3.toJson(value)}'")
        } catch (e: java.lang.Exception) {
            TextUtils2.logErrorWithMessage(e, "saveWebDataToDisk: e = ", TAG)
            data.code = -1
            data.msg = e.message.orEmpty()
            callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(data), "'", it) }
        }
        return GsonUtils3.toJson(data)
    }

    /**
     * getWebDataFromDisk({"key":"VALUE_XXX"}, function (result) {});
     */
    @JsMethod
    fun getWebDataFromDisk(@Param jsonParam: String, @Param callback: IApiModule.JsCallback?): String {
        var data = CommonHelpers.newResultData(jsonParam)
        try {
            // Malformed JSON throws here, which sends the ResultData with code -1 and the
            // exception message to the callback.
            val jsonObject = JSONObject(jsonParam)
            val key = jsonObject.optString("key")
            // A missing CommonPrefs instance or an unknown key both give "".
            val value = CommonPrefs.getInstance()?.getString(key) ?: ""
            callback?.invokeCallback("'${GsonUtils3.toJson(value)}'")
        } catch (e: java.lang.Exception) {
            TextUtils2.logErrorWithMessage(e, "saveWebDataToDisk: e = ", TAG)
            data.code = -1
            data.msg = e.message.orEmpty()
            callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(data), "'", it) }
        }
        return GsonUtils3.toJson(data)
    }

    /**
     * 这里获取是否已经登录了账号
     */
    @JsMethod
    fun isLogin(@Param param: String, @Param context: Context?, @Param callback: IApiModule.JsCallback?, @Param uiJsParam: UiJsParam?): String {
        // Reports false when the login service is absent.
        val isLogin = AxisCenter.getService(ILoginService::class.java)?.isLogin() ?: false
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(isLogin), "'", it) }
        return isLogin.toString()
    }

    /**
     * myUid({}, function (result) {
     * $('#myUid').html(result);
     * });
     */
    @JsMethod
    fun myUid(@Param param: String?, @Param callback: IApiModule.JsCallback?): String {
        // 0 is reported when no ILoginService is available.
        val uid = AxisCenter.getService(ILoginService::class.java)?.getUid() ?: 0L
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(uid), "'", it) }
        return uid.toString()
    }

    /**
     * 将 web 端传来的 key/value 通知给本地
     */
    @JsMethod
    fun notifyNative(@Param jsonParam: String, @Param callback: IApiModule.JsCallback?): String {
        var data = CommonHelpers.newResultData(jsonParam)
        try {
            val jsonObject = JSONObject(jsonParam)
            val key = jsonObject.optString("key", "")
            val value = jsonObject.optString("value", "")
            // With an empty or absent key nothing is forwarded, but the callback still gets the
            // unchanged ResultData.
            if (key.length > 0) {
                WebToNativeNotify.notify(key, value);
            }
            // Acknowledges with the ResultData JSON; the key and value are not echoed back.
            callback?.invokeCallback("'${GsonUtils3.toJson(data)}'")
        } catch (e: java.lang.Exception) {
            TextUtils2.logErrorWithMessage(e, "saveWebDataToDisk: e = ", TAG)
            data.code = -1
            data.msg = e.message.orEmpty()
            callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(data), "'", it) }
        }
        return GsonUtils3.toJson(data)
    }

    @JsMethod
    fun onTranslate(@Param param: String, @Param callback: IApiModule.JsCallback?): String {
        // Works asynchronously and returns "" at once, before any translation exists.
        KLog.d(TAG, "onTranslate param:$param")
        val gson = Gson()
        // If no ITranslateService is registered, the callback is never invoked.
        AxisCenter.getService(ITranslateService::class.java)?.translate(param) { result: String ->
            KLog.d(TAG, "onTranslate callback: result=$result")
            // The result is serialized with a fresh Gson and passed without the surrounding single
            // quotes the other methods add.
            callback?.invokeCallback(gson.toJson(result))
        }
        return ""
    }

    /**
     * saveWebDataToCache({"key":"VALUE_XXX","key1":"value1"}, function (result) {});
     * 例子中，每个键值对都保存在内存中，后续可以通过键获取对应的值
     */
    @JsMethod
    fun saveWebDataToCache(@Param jsonParam: String, @Param callback: IApiModule.JsCallback?): String {
        var data = CommonHelpers.newResultData(jsonParam)
        try {
            val jsonObject = JSONObject(jsonParam)
            // Stores every top-level key. optString turns non-string values into their string
            // form, so {"a":1} stores "1" under "a". A later save with the same key overwrites the
            // earlier value.
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonObject.optString(key)
                WEB_CACHE[key] = value
            }
        } catch (e: Exception) {
            TextUtils2.logErrorWithMessage(e, "saveWebDataToCache: e = ", TAG)
            data.code = -1
        }
        // Runs after the try/catch, so the callback fires once on both success and failure.
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(data), "'", it) }
        return GsonUtils3.toJson(data)
    }

    /**
     * saveWebDataToDisk({"key":"VALUE_XXX","key1":"value1"}, function (result) {});
     * 例子中，每个键值对都保存在文件中，后续可以通过键获取对应的值
     */
    @JsMethod
    fun saveWebDataToDisk(@Param jsonParam: String, @Param callback: IApiModule.JsCallback?): String {
        var data = CommonHelpers.newResultData(jsonParam)
        try {
            val jsonObject = JSONObject(jsonParam)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonObject.optString(key)
                // If CommonPrefs.getInstance() is null, nothing is written and the code stays at
                // its default.
                CommonPrefs.getInstance()?.putString(key, value)
            }
        } catch (e: java.lang.Exception) {
            // Logged at info level; unlike the cache variant, no error helper is used.
            KLog.i(TAG, "saveWebDataToDisk: e = $e")
            data.code = -1
        }
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(data), "'", it) }
        return GsonUtils3.toJson(data)
    }

    /**
     * webTicket(null, function (result) {
     * $('#webTicket').html(result);
     * });
     */
    @JsMethod
    fun webTicket(@Param param: String?, @Param context: Context?, @Param callback: IApiModule.JsCallback?): String {
        // Empty string when the login service is missing.
        val ticket = AxisCenter.getService(ILoginService::class.java)?.getWebToken() ?: ""
        callback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(ticket), "'", it) }
        return ticket
    }

    companion object {
        /**
         * Shared by all DataMethod instances for the life of the process. No shown code removes
         * entries, so values persist until the process ends.
         */
        private val WEB_CACHE = mutableMapOf<String, String>()
    }

}
