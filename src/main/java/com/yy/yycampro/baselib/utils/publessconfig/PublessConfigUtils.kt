/*
 * Fetches a remote configuration document and spreads its sections over typed state flows that
 * other code observes. `updateConfig` builds a JSON request from the app version, channel, device,
 * login uid, hdid, language and country. It sends the request on the IO dispatcher and publishes
 * the whole result on `configFlow`. It then hands each non-null section string to its own private
 * parser. Each parser decodes its section with Gson into one flow and catches its own exceptions,
 * so one malformed section does not stop the sections after it. The section flows change only when
 * their section is present, so they can keep values from an earlier fetch.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import android.os.Build
import com.google.gson.Gson
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.utils.LanguageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.AppConfigs
import unnamed.AppContextHolder
import unnamed.AppMetadataUtil
import unnamed.AxisCenter
import unnamed.EnvManager
import unnamed.HttpParams
import unnamed.TextUtils2
import unnamed.VersionUtils

object PublessConfigUtils {
    /**
     * Holds the last fetched configs, or null when the last request failed, since `updateConfig`
     * emits `getOrNull()` directly.
     */
    val configFlow = MutableStateFlow<PublessConfigs?>(null)
    val forceUpdateFlow = MutableStateFlow<ForceUpdateForAndroidData?>(null)
    val meFlow = MutableStateFlow<MeConfig?>(null)
    val loginCountryCodeFlow = MutableStateFlow<LoginCountryCodeConfig?>(null)
    val materialLibFlow = MutableStateFlow<MaterialLibConfig?>(null)
    val cloudTargetFlow = MutableStateFlow<CloudTargetConfig?>(null)

    //首先先请求拉取config，再开始处理各个业务逻辑
    suspend fun updateConfig() {
        val request = JSONObject()
        AppConfigs.instance
        request.put("bssCode", "yycampro-base")
        request.put("bssVersion", 0)
        request.put("bssMode", "all")
        request.put(
            "version",
            VersionUtils.getVersionName(AppContextHolder.getContext())
        )
        request.put("client", "android")
        request.put("market", AppMetadataUtil.getChannel())
        request.put("net", "wifi")
        request.put("model", Build.MODEL)
        request.put("osVersion", Build.VERSION.RELEASE)
        val extendInfo = JSONObject()
        extendInfo.put("exe", "nb")
        extendInfo.put("brand", Build.BRAND)
        extendInfo.put("isGlobal", "0")
        val loginService = AxisCenter.getService(ILoginService::class.java)
        // Sent as the string "0" when no `ILoginService` is registered, so a logged-out or early
        // call still produces a valid request.
        extendInfo.put("uid", (loginService?.getUid() ?: 0L).toString())
        extendInfo.put("hdid", HiidoSDK.instance().getHdidSync(AppContextHolder.getContext()))
        extendInfo.put("lang", LanguageUtil.getLanguageCode())
        extendInfo.put("country", LanguageUtil.getCountry())
        request.put("extendInfo", extendInfo)
        EnvManager.ensureInit()
        val headers = HttpParams.buildCommonHeaders()

        // The network request runs on `Dispatchers.IO` so the calling coroutine's thread is not
        // blocked; the caller suspends until it returns.
        val config = withContext(Dispatchers.IO) {
            HttpParams.requestPublessConfig(
                // The setting publess.config.url (a system property) names the server instead.
                url = System.getProperty("publess.config.url") ?: "https://apipubless.example/configs/mob",
                request = request,
                headers = headers,
            )
        }

        // A failed request becomes null here instead of throwing, so `updateConfig` never fails
        // because of the network result.
        val res = config.getOrNull()
        KLog.d("HttpUtils", "requestPublessConfig $request")
        KLog.i("PublessConfigUtils", "updateConfig: res=$res")
        // Emitting null on failure clears `configFlow`, but the section flows below are not reset
        // and keep whatever they last held.
        configFlow.emit(res?.configs)

        // Sections are read back from `configFlow.value` and parsed in this fixed order; a null
        // section skips its parser and leaves its flow unchanged.
        configFlow.value?.force_update_for_andorid?.let { parseForceUpdate(it) }
        configFlow.value?.me?.let { parseMe(it) }
        configFlow.value?.login_country_code?.let { parseLoginCountryCode(it) }
        configFlow.value?.materiallib?.let { parseMaterialLib(it) }
        configFlow.value?.cloud_target_config?.let { parseCloudTargetConfig(it) }
    }

    //提取独立业务逻辑
    private fun parseForceUpdate(forceUpdateJson: String?) {
        try {
            if (forceUpdateJson != null) {
                val gson = Gson()
                // Gson returns null for an empty string, so an empty section sets
                // `forceUpdateFlow` to null rather than throwing.
                val res = gson.fromJson(forceUpdateJson, ForceUpdateForAndroidData::class.java)
                KLog.i("PublessConfigUtils", "parseForceUpdate: res=$res")
                // `tryEmit` on a `MutableStateFlow` never suspends and always succeeds; emitting a
                // value equal to the current one does not notify collectors again.
                forceUpdateFlow.tryEmit(res)
            }
        } catch (e: Exception) {
            // Unlike the other parsers, this one reports failures through `TextUtils2.logError`
            // with its own label; the flow keeps its previous value.
            TextUtils2.logError(
                "checkGoogleUpdate: ",
                e.message,
                "PublessConfigUtils"
            )

        }
    }

    private fun parseMe(me: String?) {
        try {
            if (me != null) {
                val gson = Gson()
                val res = gson.fromJson(me, MeConfig::class.java)
                KLog.i("PublessConfigUtils", "parseMe: res= $res")
                meFlow.tryEmit(res)
            }
        } catch (e: Exception) {
            KLog.e("PublessConfigUtils", "parseMe exception ", e)
        }
    }

    private fun parseLoginCountryCode(loginCountryCode: String?) {
        try {
            if (loginCountryCode != null) {
                val gson = Gson()
                val res = gson.fromJson(loginCountryCode, LoginCountryCodeConfig::class.java)
                KLog.i("PublessConfigUtils", "parseLoginCountryCode: res=$res")
                loginCountryCodeFlow.tryEmit(res)
            }
        } catch (e: Exception) {
            KLog.e("PublessConfigUtils", "parseLoginCountryCode exception ", e)
        }
    }

    private fun parseMaterialLib(materialLib: String?) {
        try {
            if (materialLib != null) {
                val gson = Gson()
                val res = gson.fromJson(materialLib, MaterialLibConfig::class.java)
                KLog.i("PublessConfigUtils", "parseMaterialLib: res=$res")
                materialLibFlow.tryEmit(res)
            }
        } catch (e: Exception) {
            KLog.e("PublessConfigUtils", "parseMaterialLib exception ", e)
        }
    }

    private fun parseCloudTargetConfig(cloudTargetConfig: String?) {
        try {
            if (cloudTargetConfig != null) {
                val gson = Gson()
                val res = gson.fromJson(cloudTargetConfig, CloudTargetConfig::class.java)
                KLog.i("PublessConfigUtils", "CloudTargetConfig: res=$res")
                cloudTargetFlow.tryEmit(res)
            }
        } catch (e: Exception) {
            KLog.e("PublessConfigUtils", "CloudTargetConfig exception ", e)
        }
    }
}
