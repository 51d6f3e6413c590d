/*
 * Fetches beauty effect lists for one or several type names, first through the encrypted OVO
 * service interface and, when that is not attempted or does not succeed, through an HTTP call to
 * the OVO base URL. The public fetchers write the current uid into the shared deviceParams map,
 * then route to requestEffectByPath or fetchEffectListMulti. Each of those tries
 * requestEncryptedEffects and falls back to httpFetch. Both paths carry the same payload from
 * createEncryBody: a JSON object with a nested baseReq, encrypted by EncryptionCore. Offline mode
 * and a zero uid end the call early with fixed error results.
 */
package tv.athena.live.beauty.core.data.impl

import android.os.Build
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import unnamed.BeautyConfigBase
import tv.athena.live.beauty.core.data.PublessConfigManager
import tv.athena.live.beauty.core.encryption.EncryptionCore
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi
import tv.athena.live.beauty.core.tempdata.EffectGroup
import unnamed.ApiResult
import unnamed.AxisCenter
import unnamed.BeautyLog
import unnamed.EffectRequest
import unnamed.EncMultiRequestCallback
import unnamed.EncSelectCallback
import unnamed.ErrorConstants
import unnamed.OvoEffectEncryptionCallback
import unnamed.StateSource
import unnamed.StatsReporter

/**
 * OVO 加密请求
 *
 * @property config ILiveBeautyConfig
 * @property uidProvider StateSource
 * @property beautyDataSource PublessConfigManager
 * @property supportOvoSvc Boolean
 * @property headers LinkedHashMap<String, String?>
 * @property ovoUrlPrefix String
 * @property deviceParams ConcurrentHashMap<String, String?>
 */
class OvoEffectEncryptionRequest(
    private val config: ILiveBeautyConfig,
    private val uidProvider: StateSource,
    private val channelConfig: BeautyConfigBase,
    private val beautyDataSource: PublessConfigManager
) : EffectRequest {

    /**
     * Read once at construction; canRequest combines it with the uid current at each call.
     */
    private val supportOvoSvc = config.isSupportOvoSvc

    /**
     * Used only as the stats key in httpFetch, not as a request address.
     */
    private val ovoUrlPrefix = "${config.hostName}/android/live/beauty/ovo"

    /**
     * Sent as headers on every HTTP fallback request; all values, including traceid and uid, are
     * fixed when the instance is built, and a null serviceType or language becomes an empty
     * string.
     */
    private val headers: LinkedHashMap<String, String?> = linkedMapOf<String, String?>().apply {
        this["hostname"] = config.hostName
        this["version"] = config.clientVersion
        this["traceid"] = System.currentTimeMillis().toString()
        this["uid"] = config.uid.toString()
        this["serviceAppid"] = config.serviceType ?: ""
        this["language"] = config.language ?: ""
    }

    /**
     * Shared by all calls: the fetchers write "uid" under this map's monitor, while
     * createEncryBody and requestEncryptedEffects read model, brand, sdkVersion and appid. No
     * templateId entry is put here, so the body gets an empty string for it.
     */
    private val deviceParams: ConcurrentHashMap<String, String?> = ConcurrentHashMap<String, String?>().apply {
        this["os"] = "2"
        this["version"] = config.clientVersion
        this["hdid"] = config.hdid
        this["appid"] = "YOUR_APP_ID"
        this["model"] = Build.MODEL
        this["brand"] = Build.BRAND.toString()
        this["sdkVersion"] = "1.0.0"
    }

    /**
     * 请求多个类型的特效列表
     * @param typeNames 特效类型名列表
     */
    override suspend fun fetchEffectListMulti(typeNames: List<String>): ApiResult<List<EffectGroup>?> {
        // In offline mode this returns the shared offline error before the uid is touched or any
        // request is made.
        if (beautyDataSource.isBeautyDataOfflineMode()) {
            BeautyLog.logWarn(TAG, "[fetchEffectList] typeNames:$typeNames, is BeautyDataOfflineMode, ignore!")
            return ErrorConstants.offlineDataError
        }

        synchronized(deviceParams) {
            deviceParams["uid"] = "${uidProvider.invoke()}"
        }
        // A one-element list still takes the single-type svc branch in requestEncryptedEffects,
        // but its HTTP fallback always goes to multiType.
        return requestEffectListMulti(typeNames)
    }

    override suspend fun fetchEffectList(typeName: String): ApiResult<List<EffectGroup>?> {
        if (beautyDataSource.isBeautyDataOfflineMode()) {
            BeautyLog.logWarn(TAG, "[fetchEffectList] typeName:$typeName, is BeautyDataOfflineMode, ignore!")
            return ErrorConstants.offlineDataError
        }

        synchronized(deviceParams) {
            deviceParams["uid"] = "${uidProvider.invoke()}"
        }
        // The type name becomes the path, e.g. "beauty" gives the fallback URL
        // base/enc/beauty/common, and no experiment key is sent.
        return requestEffectByPath(typeName, "common", null)
    }

    /**
     * There is no offline check here, so the svc path may still run; only the HTTP fallback stops
     * on offline mode inside httpFetch.
     */
    override suspend fun fetchFlatEffectList(experimentParam: String?): ApiResult<List<EffectGroup>?> {
        synchronized(deviceParams) {
            deviceParams["uid"] = "${uidProvider.invoke()}"
        }
        // The fixed path "flat" gives base/enc/flat/common on fallback, and experimentParam goes
        // into the body under "experiment".
        return requestEffectByPath("flat", "common", experimentParam)
    }

    /**
     * @param experimentParam 实验位参数，为空不下发此参数
     * @param typeNames 类型名列表，为空不下发此参数
     */
    private fun createEncryBody(experimentParam: String?, typeNames: List<String>?): String {
        // A fresh baseReq is built per body, so each request carries its own reqid.
        val map = createEncBaseReq()

        val dataMap = mutableMapOf<String, Any>().apply {
            this["baseReq"] = map
            // The map only takes non-null values, so missing device entries are replaced by empty
            // strings.
            this["model"] = deviceParams["model"] ?: ""
            this["brand"] = deviceParams["brand"] ?: ""
            this["templateId"] = deviceParams["templateId"] ?: ""
            this["sdkVersion"] = deviceParams["sdkVersion"] ?: ""
            // A null argument leaves its key out; typeNames are comma-joined, e.g. ["a","b"]
            // becomes "a,b".
            experimentParam?.let { this["experiment"] = experimentParam }
            typeNames?.let { this["typeNames"] = typeNames.joinToString(",") }
        }

        val json = JSONObject()
        // Only one level of nesting is handled: primitives stay typed JSON values, a Map becomes a
        // child JSONObject and anything else is stored as its toString.
        for ((key, value) in dataMap) {
            when (value) {
                is String -> json.put(key, value)
                is Int -> json.put(key, value)
                is Long -> json.put(key, value)
                is Double -> json.put(key, value)
                is Boolean -> json.put(key, value)
                is Map<*, *> -> {
                    // 嵌套的子对象（如 baseReq）
                    val child = JSONObject()
                    // The cast holds because baseReq from createEncBaseReq is the only Map placed
                    // in dataMap, and its keys are Strings.
                    @Suppress("UNCHECKED_CAST")
                    val childMap = value as Map<String, Any>
                    for ((childKey, childValue) in childMap) {
                        when (childValue) {
                            is String -> child.put(childKey, childValue)
                            is Int -> child.put(childKey, childValue)
                            is Long -> child.put(childKey, childValue)
                            is Double -> child.put(childKey, childValue)
                            is Boolean -> child.put(childKey, childValue)
                            else -> child.put(childKey, childValue.toString())
                        }
                    }
                    json.put(key, child)
                }
                else -> json.put(key, value.toString())
            }
        }
        val data = json.toString()
        BeautyLog.logInfo(TAG, "createEncryBody data = $data")
        // A null from encryption becomes an empty string, so the caller still sends a request,
        // with empty data.
        val encryptBody = EncryptionCore.encryptData(data) ?: ""
        BeautyLog.logInfo(TAG, "createEncryBody encryptBody = $encryptBody")
        return encryptBody
    }

    // 构造 baseReq
    private fun createEncBaseReq(): Map<String, Any> {
        // reqid is a Long of the current millis and lands in the Long branch; os is the Int 2 and
        // lands in the Int branch.
        val reqid = System.currentTimeMillis()
        return mutableMapOf<String, Any>().apply {
            this["hdid"] = config.hdid
            this["os"] = 2
            this["version"] = config.clientVersion
            this["reqid"] = reqid
        }
    }

    /**
     * 按路径请求特效列表，svc 请求失败或不可用时走 http 请求
     */
    private suspend fun requestEffectByPath(
        path: String,
        subPath: String,
        params: String? = null
    ): ApiResult<List<EffectGroup>?> {
        // Null means the svc path was skipped, so the fallback runs without the failure warning.
        val ret = if (canRequest()) {
            requestEncryptedEffects(params, listOf(path))
        } else {
            null
        }
        // Any result other than Success, including null, falls through to the HTTP request.
        return if (ret is ApiResult.Success) {
            ret
        } else {
            if (ret is ApiResult.Failure) {
                BeautyLog.logWarn(TAG, "fetchEffectList: svc fail, $ret")
            }
            // The base URL is read from the env on each call through ovoBaseUrl2, and the auth
            // token is passed as the ticket query parameter.
            val url = "$ovoBaseUrl2/enc/$path/$subPath?ticket=${config.authWebToken}"
            val body = createEncryBody(params, null)
            BeautyLog.logInfo(TAG, "fetchEffectList: url=${url.substringBefore('?')}, body = $body")
            // The props label the stats report, e.g. ["flat", "common"].
            val result = httpFetch(url, headers, body, arrayOf(path, subPath))
            result
        }
    }

    /**
     * 批量接口
     */
    private suspend fun requestEffectListMulti(typeNames: List<String>): ApiResult<List<EffectGroup>?> {
        // This is the same svc-then-HTTP order as requestEffectByPath, with the names sent
        // together.
        val ret = if (canRequest()) {
            requestEncryptedEffects(null, typeNames)
        } else {
            null
        }
        return if (ret is ApiResult.Success) {
            ret
        } else {
            if (ret is ApiResult.Failure) {
                BeautyLog.logWarn(TAG, "fetchEffectListMulti: svc fail, $ret")
            }
            val url = "$ovoBaseUrl2/enc/multiType?ticket=${config.authWebToken}"
            val body = createEncryBody(null, typeNames)
            BeautyLog.logInfo(TAG, "fetchEffectListMulti: url=${url.substringBefore('?')}, body = $body")
            // Stats for the batch call are tagged "all" whatever names were asked for.
            val result = httpFetch(url, headers, body, arrayOf("all"))
            result
        }
    }

    /**
     * Both conditions must hold; with a zero uid, httpFetch also refuses, so the call ends with
     * uidZeroError.
     */
    private fun canRequest() = supportOvoSvc && uidProvider.invoke() != 0L

    private val ovoBaseUrl2: String
        get() {
            // The getter logs on every access, once per fallback request.
            BeautyLog.logInfo(TAG, "host , env = ${config.env} , host = ${config.env.getOvoBaseUrl()}")
            return config.env.getOvoBaseUrl() ?: ""
        }

    private suspend fun httpFetch(
        url: String,
        header: Map<String, String?>,
        content: String?,
        props: Array<String>
    ): ApiResult<List<EffectGroup>?> {
        if (beautyDataSource.isBeautyDataOfflineMode()) {
            BeautyLog.logWarn(TAG, "[httpFetch] url:${url.substringBefore('?')}, header:$header, isBeautyDataOfflineMode, ignore!")
            return ErrorConstants.offlineDataError
        }

        // The uid is checked again here because fallback is reached even when canRequest failed on
        // a zero uid.
        if (uidProvider.invoke() == 0L) {
            BeautyLog.logWarn(TAG, "[httpFetch] uid is 0, ignore network request, url:${url.substringBefore('?')}")
            return ErrorConstants.uidZeroError
        }
        val startTime = System.currentTimeMillis()
        // The fetch is capped at 5000 ms; on timeout withTimeoutOrNull yields null, which becomes
        // a Failure with error "TIMEOUT".
        val fetchResult = withTimeoutOrNull(5000) {
            fetchResult(url, header, content)
        }
        val useTime = System.currentTimeMillis() - startTime
        // Stats are reported before the timeout is mapped, so buildParams receives the raw,
        // possibly null, result.
        StatsReporter.report(useTime, ovoUrlPrefix, StatsReporter.buildParams(fetchResult, props), null)
        val result = if (fetchResult == null) {
            BeautyLog.logWarn(TAG, "handleResult: startTime=$startTime, request timeout! url=${url.substringBefore('?')}, header=$header")
            ApiResult.Failure(errorMessage = "TIMEOUT")
        } else {
            fetchResult
        }
        // This log uses its own tag rather than TAG.
        BeautyLog.logInfo(
            "AbsOvoEffectRequest",
            "handleResult: useTime=${System.currentTimeMillis() - startTime}, fetchResult=${fetchResult?.describe()}, result=${result.describe()}, url=${url.substringBefore('?')}, header=$header"
        )
        return result
    }

    /**
     * Posts the encrypted body through the host's http request provider; the callback decrypts the
     * answer. Without a provider the request fails at once.
     */
    private suspend fun fetchResult(url: String, header: Map<String, String?>, content: String?): ApiResult<List<EffectGroup>?> {
        val provider = config.httpRequestProvider ?: return ApiResult.Failure(errorMessage = "no http request provider")
        return suspendCancellableCoroutine { cont ->
            provider.postRequest(url, header.mapValues { it.value ?: "" }, content, OvoEffectEncryptionCallback(cont))
        }
    }

    /**
     * Turns the callback-based IBeautyOvoApi into a suspend call by handing the continuation to
     * EncSelectCallback or EncMultiRequestCallback, which resume it.
     */
    private suspend fun requestEncryptedEffects(
        experimentParam: String? = null,
        typeNameList: List<String>
    ) = suspendCancellableCoroutine<ApiResult<List<EffectGroup>?>> { continuation ->
        if (typeNameList.isEmpty()) {
            // An empty list resumes at once with a Failure, which the callers treat as a reason to
            // fall back to HTTP.
            continuation.resume(ApiResult.Failure(errorMessage = "非法typeNames参数"))
        } else if (AxisCenter.serviceLookup.getService(IBeautyOvoApi::class.java) == null) {
            continuation.resume(ApiResult.Failure(errorMessage = "ovo接口null"))
        } else {
            // A single name goes in EncSelectCommonReq's typeName field and the body has no
            // typeNames key; several names go comma-joined inside the encrypted body of
            // EncMultiTypeReq.
            if (typeNameList.size == 1) {
                val typeName = typeNameList[0]
                BeautyLog.logInfo(TAG, "requestEncSelectReq typeName = $typeName, experimentParam = $experimentParam")

                // appid comes from deviceParams, while hostname and language are read from config
                // at call time.
                val encSelectCommonReq: Lpfm2Ovo.EncSelectCommonReq = Lpfm2Ovo.EncSelectCommonReq()
                encSelectCommonReq.typeName = typeName
                encSelectCommonReq.appid = deviceParams["appid"]
                encSelectCommonReq.hostname = config.hostName
                encSelectCommonReq.language = config.language ?: ""
                encSelectCommonReq.data = createEncryBody(experimentParam, null)
                BeautyLog.logInfo(TAG, "requestEncSelectReq req = $encSelectCommonReq")
                AxisCenter.serviceLookup.getService(IBeautyOvoApi::class.java)
                    ?.queryEncryOvoData(encSelectCommonReq, EncSelectCallback(encSelectCommonReq, continuation))
            } else {
                BeautyLog.logInfo(TAG, "requestEncMultiReq typeNameList = $typeNameList, experimentParam = $experimentParam")
                val encMultiTypeReq = Lpfm2Ovo.EncMultiTypeReq()
                encMultiTypeReq.appid = deviceParams["appid"]
                encMultiTypeReq.hostname = config.hostName
                encMultiTypeReq.language = config.language ?: ""
                encMultiTypeReq.data = createEncryBody(experimentParam, typeNameList)
                BeautyLog.logInfo(TAG, "requestEncSelectReq encMultiTypeReq = $encMultiTypeReq")
                AxisCenter.serviceLookup.getService(IBeautyOvoApi::class.java)
                    ?.queryEncyMultiOvoData(encMultiTypeReq, EncMultiRequestCallback(typeNameList, continuation))
            }
        }
    }

    companion object {
        private const val TAG = "AbsOvoEffectEncryptionRequest"
    }
}
