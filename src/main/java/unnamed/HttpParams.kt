/*
 * Supplies a shared Ktor HttpClient created on first use, JSON POST helpers over it, plus builders
 * for request metadata: a JSON body of device and app fields, a map of common headers, and a small
 * platform map. Each
 * builder reads the app context and services again on every call, so uid, hdid and the time-based
 * ids reflect the moment of the call rather than a cached snapshot.
 */
package unnamed

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readBytes
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import org.json.JSONObject
import tv.athena.klog.api.KLog

object HttpParams {

    @get:JvmName("client")
    val httpClient: HttpClient by lazy {
        HttpClient()
    }

    @JvmStatic
    fun getHttpClient(): HttpClient = httpClient

    @get:JvmName("instanceValue")
    val instance: HttpParams get() = this

    @JvmStatic
    fun getInstance(): HttpParams = this

    /** Replies are read leniently, and fields the classes do not declare are skipped. */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * POSTs [body] as JSON with [headers]; the version and platform headers are added when the
     * caller has not set them. A status outside 2xx throws, so callers see it as a failed Result.
     */
    suspend fun postJson(url: String, body: String?, headers: Map<String, String>): HttpResponse {
        val response = httpClient.post(url) {
            header("Content-Type", "application/json")
            header("Accept", "application/json")
            headers.forEach { (key, value) -> header(key, value) }
            if (!headers.containsKey("version")) {
                header("version", VersionUtils.getAppVersionInfo(AppContextHolder.getAppContext()).versionName)
            }
            if (!headers.containsKey("platform")) {
                header("platform", "1")
            }
            if (body != null) setBody(body)
        }
        check(response.status.isSuccess()) { "HTTP ${response.status}" }
        return response
    }

    suspend fun post(url: String, body: String?, headers: Map<String, String>): Result<String> =
        runCatching { postJson(url, body, headers).bodyAsText() }

    suspend fun postRequest(url: String, body: String?, headers: Map<String, String>): Result<ByteArray> =
        runCatching { postJson(url, body, headers).readBytes() }

    /** POSTs [body] with the common headers and decodes the reply as [T]. */
    suspend inline fun <reified T> httpPostStringEntity(url: String, body: String?): Result<T> =
        post(url, body, buildCommonHeaders()).mapCatching { json.decodeFromString<T>(it) }

    suspend inline fun <reified T> httpPost(url: String): Result<T> = httpPostStringEntity(url, null)

    suspend fun requestPublessConfig(url: String, request: JSONObject, headers: Map<String, String>): Result<PublessConfigResponse> =
        post(url, request.toString(), headers).mapCatching { json.decodeFromString<PublessConfigResponse>(it) }

    fun buildJsonParams(): JSONObject {
        val json = JSONObject()
        json.put("hdid", HiidoSDK.instance().getHdidSync(AppContextHolder.getAppContext()))
        json.put("os", 2)
        json.put("version",  VersionUtils.getAppVersionInfo(AppContextHolder.getAppContext()).versionName)
        json.put("clientType", 1)
        // reqid is the current time in milliseconds, so two calls in the same millisecond share a
        // value.
        json.put("reqid", System.currentTimeMillis())
        json.put("language", "zh")
        return json
    }

    fun buildCommonHeaders(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            // uid falls back to "0" when the login service or its uid is unavailable.
            put("uid", AxisCenter.getService(ILoginService::class.java)?.getUid()?.toString() ?: "0")
            put("hdid", HiidoSDK.instance().getHdidSync(AppContextHolder.getAppContext()))
            put("hostId", VersionUtils.getHostId(AppContextHolder.getAppContext()))
            put("country", DeviceUtils.getCountryCode())
            put("traceid", System.currentTimeMillis().toString())
            put("hostname", "mobile_cam")
            put("version", VersionUtils.getAppVersionInfo(AppContextHolder.getAppContext()).versionName)

        }
    }

    fun buildPlatformParams(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("os", "android")
            put("version", VersionUtils.getAppVersionInfo(AppContextHolder.getAppContext()).versionName)
        }
    }


    /**
     * Forwards each message to KLog at debug level under the tag "HttpUtils".
     */
    class HttpLogger {
        private val TAG = "HttpUtils"

        fun log(msg: String) {
            KLog.d(TAG, msg )
        }
    }
}
