/*
 * Fetches effect template lists, trying an RPC service first and falling back to an HTTP GET with
 * a five-second timeout. The public fetch methods write the current uid into the shared headers
 * map, then call requestEffectList or requestEffectListMulti. Those call queryOvoData only when
 * isRequestAllowed passes and return its Success directly; otherwise they build a URL from headers
 * and call httpFetch. The headers map feeds both the HTTP query string and the RPC request fields,
 * so uid must be written before either path reads it, while oapParams travels as HTTP headers.
 */
package tv.athena.live.beauty.core.data.impl

import android.os.Build

import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

import kotlin.coroutines.resume

import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import unnamed.BeautyConfigBase
import tv.athena.live.beauty.core.data.PublessConfigManager
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi

import unnamed.AxisCenter
import unnamed.BeautyLog
import unnamed.ErrorConstants
import unnamed.IOvoEffectRequest
import unnamed.OvoDataQueryCallback
import unnamed.OvoHttpFetcher
import unnamed.OvoMultiQueryCallback
import unnamed.OvoRequestHelper
import unnamed.StateSource
import unnamed.ApiResult
import tv.athena.live.beauty.core.tempdata.EffectGroup

/**
 * func: 请求模板数据
 */
abstract class AbsOvoEffectRequest(
    private val config: ILiveBeautyConfig?,
    private val uidProvider: StateSource,
    private val channelConfig: BeautyConfigBase,
    private val cachePool: PublessConfigManager?
) : IOvoEffectRequest {

    /**
     * config is force-unwrapped, so constructing with a null config throws NullPointerException
     * here.
     */
    val supportSVC = config!!.isSupportOvoSvc

    val baseUrl: String = (config!!.hostName) + "/android/live/beauty/ovo"

    //透传oap参数, http请求时作为header传入
    val oapParams = LinkedHashMap<String, String>().apply {
        // Builds hostName plus a language suffix: host "h" with language "zh" gives "h-cn", with
        // "en" gives "h-en", and with null or "" gives "h".
        put("hostName", config!!.hostName +
                (config.language?.let { language ->
                    if (language.isEmpty()) ""
                    else if (language == "zh") "-cn"
                    else "-$language"
                } ?: ""))
    }

    /**
     * 公共请求参数，http请求时拼在url后
     */
    val headers: ConcurrentHashMap<String, String> = ConcurrentHashMap<String, String>().apply {
        put("os", "2")
        put("version", config!!.clientVersion)
        put("hdid", config.hdid)
        put("appid", "your_app_id")
        put("model", Build.MODEL)
        put("brand", Build.BRAND.toString())
        put("sdkVersion", "1.0.0")
    }

    suspend fun requestEffectList(
        typeName: String,
        channel: String,
        targetType: String?
    ): ApiResult<List<EffectGroup>?> {
        // When the RPC path is not allowed, svcResult is null and the method goes straight to
        // HTTP.
        val svcResult = if (isRequestAllowed()) queryOvoData(targetType, listOf(typeName)) else null
        if (svcResult is ApiResult.Success) {
            return svcResult
        }
        // An RPC Failure is only logged; the HTTP fallback still runs.
        if (svcResult is ApiResult.Failure) {
            BeautyLog.logWarn(TAG, "fetchEffectList: svc fail, $svcResult")
        }
        val serverUrl = OvoRequestHelper.getServerUrl(channelConfig, config!!.env)
        var params = ""
        synchronized(headers) {
            // Each entry is appended with a trailing "&", e.g. "os=2&version=...&", so the
            // experiment parameter below can be appended with no separator.
            for ((key, value) in headers) {
                params = "$params$key=$value&"
            }
        }
        // Example: "<server>/flat/common?os=2&...&experiment=B" when targetType is "B".
        var url = "$serverUrl/$typeName/$channel?$params"
        if (targetType != null) {
            url = "${url}experiment=$targetType"
        }
        BeautyLog.logInfo(TAG, "fetchEffectList: url=$url")
        // typeName and channel are passed only to label the request when its result code is
        // reported.
        return httpFetch(url, oapParams, arrayOf(typeName, channel))
    }

    suspend fun requestEffectListMulti(
        typeNames: List<String>
    ) : ApiResult<List<EffectGroup>?> {
        val experiment: String? = null
        val svcResult = if (isRequestAllowed()) queryOvoData(experiment, typeNames) else null
        if (svcResult is ApiResult.Success) {
            return svcResult
        }
        if (svcResult is ApiResult.Failure) {
            BeautyLog.logWarn(TAG, "fetchEffectListMulti: svc fail, $svcResult")
        }
        val serverUrl = OvoRequestHelper.getServerUrl(channelConfig, config!!.env)
        var params = ""
        synchronized(headers) {
            for ((key, value) in headers) {
                params = "$params$key=$value&"
            }
        }
        var typeNameParam = ""
        // Joins names with a trailing comma: ["a","b"] becomes "a,b,".
        for (name in typeNames) {
            typeNameParam = "$typeNameParam$name,"
        }
        var url = "$serverUrl/multiType?${params}typeNames=$typeNameParam"
        if (experiment != null) {
            url = "$url&experiment=$experiment"
        }
        BeautyLog.logInfo(TAG, "fetchEffectListMulti: url=$url")
        // "all" labels the multi-type request for result-code reporting.
        return httpFetch(url, oapParams, arrayOf("all"))
    }

    /**
     * 请求前检查
     */
    fun isRequestAllowed(): Boolean {
        // The RPC path requires SVC support in config and a non-zero uid state.
        return when {
            !supportSVC -> false
            uidProvider.state == 0L -> false
            else -> true
        }
    }

    suspend fun httpFetch(url: String, header: Map<String, String>, typeNames: Array<String>): ApiResult<List<EffectGroup>?> {
        // In offline mode no network call is made and the offline error is returned.
        if (cachePool!!.isBeautyDataOfflineMode()) {
            BeautyLog.logWarn(TAG, "[httpFetch] url:$url, header:$header, isBeautyDataOfflineMode, ignore!")
            return ErrorConstants.offlineDataError
        }
        if (uidProvider.state == 0L) {
            BeautyLog.logWarn(TAG, "[httpFetch] uid is 0, ignore network request, url:$url")
            return ErrorConstants.uidZeroError
        }
        val startTime = System.currentTimeMillis()
        // withTimeoutOrNull yields null if the fetch takes longer than 5000 ms, and that null
        // becomes the "TIMEOUT" Failure below.
        val fetchResult = withTimeoutOrNull(5000L) {
            OvoHttpFetcher.fetch(config!!.httpRequestProvider, url, header)
        }
        // Reporting happens on every completed fetch, timeouts included, with the elapsed time and
        // a code derived from the possibly-null result.
        OvoRequestHelper.reportRequest(
            System.currentTimeMillis() - startTime,
            baseUrl,
            OvoRequestHelper.getResultCode(fetchResult, typeNames),
            null
        )
        val result = if (fetchResult == null) {
            BeautyLog.logWarn(TAG, "handleResult: startTime=$startTime, request timeout! url=$url, header=$header")
            ApiResult.Failure(errorMessage = "TIMEOUT")
        } else {
            fetchResult
        }
        BeautyLog.logInfo(
            TAG,
            "handleResult: useTime=${System.currentTimeMillis() - startTime}, fetchResult=${fetchResult?.describe()}" +
                    ", result=${result.describe()}, url=$url, header=$header"
        )
        return result
    }

    /**
     * 不论multiType还是单type，都走这个
     */
    suspend fun queryOvoData(experiment: String?, typeNames: List<String>): ApiResult<List<EffectGroup>?> =
        suspendCancellableCoroutine { cont ->
            if (typeNames.isEmpty()) {
                // An empty list resumes at once with a Failure, without calling the service.
                cont.resume(ApiResult.Failure(errorMessage = "\u975e\u6cd5typeNames\u53c2\u6570"))
                return@suspendCancellableCoroutine
            }
            // The service is looked up on every call; if it is absent, the call resumes with a
            // Failure and the caller falls back to HTTP.
            val api = AxisCenter.serviceLookup.getService(IBeautyOvoApi::class.java)
            if (api == null) {
                cont.resume(ApiResult.Failure(errorMessage = "ovo\u63a5\u53e3null"))
                return@suspendCancellableCoroutine
            }
            // One type uses SelectCommonReq; several use MultiTypeReq. In both cases the callback
            // receives cont and is what resumes the coroutine.
            if (typeNames.size == 1) {
                val req = Lpfm2Ovo.SelectCommonReq()
                req.typeName = typeNames[0]
                req.appid = headers["appid"] ?: ""
                req.hostname = oapParams["hostName"] ?: ""
                req.os = headers["os"] ?: ""
                req.version = headers["version"] ?: ""
                req.hdid = headers["hdid"] ?: ""
                // uid comes from headers, which the fetch methods fill just before this runs; any
                // missing key becomes an empty string.
                req.uid = headers["uid"] ?: ""
                req.model = headers["model"] ?: ""
                req.brand = headers["brand"] ?: ""
                req.templateId = headers["templateId"] ?: ""
                req.sdkVersion = headers["sdkVersion"] ?: ""
                if (experiment != null) {
                    req.experiment = experiment
                }
                // country and cpuModel are always sent empty.
                req.country = ""
                req.cpuModel = ""
                BeautyLog.logInfo(TAG, "queryOvoData: typeName=${req.typeName}, req=$req")
                api.queryOvoData(req, OvoDataQueryCallback(req, cont))
            } else {
                val req = Lpfm2Ovo.MultiTypeReq()
                req.typeNames = typeNames.toTypedArray()
                req.appid = headers["appid"] ?: ""
                req.hostname = oapParams["hostName"] ?: ""
                req.os = headers["os"] ?: ""
                req.version = headers["version"] ?: ""
                req.hdid = headers["hdid"] ?: ""
                req.uid = headers["uid"] ?: ""
                req.model = headers["model"] ?: ""
                req.brand = headers["brand"] ?: ""
                req.templateId = headers["templateId"] ?: ""
                req.sdkVersion = headers["sdkVersion"] ?: ""
                req.country = ""
                req.cpuModel = ""
                BeautyLog.logInfo(TAG, "queryOvoDataMulti: typeNames=$typeNames, req=$req")
                api.queryMultiOvoData(req, OvoMultiQueryCallback(typeNames, cont))
            }
        }

    override suspend fun fetchEffectListMulti(
        typeNames: List<String>
    ) : ApiResult<List<EffectGroup>?> {
        // This check runs before the RPC path, so offline mode blocks both the RPC and HTTP
        // requests.
        if (cachePool!!.isBeautyDataOfflineMode()) {
            BeautyLog.logWarn(TAG, "[fetchEffectList] typeNames:$typeNames, is BeautyDataOfflineMode, ignore!")
            return ErrorConstants.offlineDataError
        }

        synchronized(headers) {
            // uid is refreshed on every call so each request carries the current state.
            headers["uid"] = uidProvider.state.toString()
        }
        return requestEffectListMulti(typeNames)
    }

    /**
     * 请求分类数据
     */
    override suspend fun fetchEffectList(
        typeName: String
    ): ApiResult<List<EffectGroup>?> {
        if (cachePool!!.isBeautyDataOfflineMode()) {
            BeautyLog.logWarn(TAG, "[fetchEffectList] typeName:$typeName, is BeautyDataOfflineMode, ignore!")
            return ErrorConstants.offlineDataError
        }

        synchronized(headers) {
            headers["uid"] = uidProvider.state.toString()
        }
        return requestEffectList(typeName, "common", null)
    }

    /**
     * There is no offline check here, so in offline mode the RPC path can still run and only
     * httpFetch refuses.
     */
    override suspend fun fetchFlatEffectList(targetType: String?): ApiResult<List<EffectGroup>?> {
        synchronized(headers) {
            headers["uid"] = uidProvider.state.toString()
        }
        // Uses the fixed type "flat" on the "common" channel, with targetType passed as the
        // experiment.
        return requestEffectList("flat", "common", targetType)
    }

    companion object {
        private const val TAG = "AbsOvoEffectRequest"
    }
}
