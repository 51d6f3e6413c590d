/*
 * Supplies a shared Ktor HttpClient created on first use, plus builders for request metadata: a
 * JSON body of device and app fields, a map of common headers, and a small platform map. Each
 * builder reads the app context and services again on every call, so uid, hdid and the time-based
 * ids reflect the moment of the call rather than a cached snapshot.
 */
package unnamed

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.yycampro.baselib.api.login.ILoginService
import io.ktor.client.HttpClient
import org.json.JSONObject
import tv.athena.klog.api.KLog

object HttpParams {

    val httpClient: HttpClient by lazy {
        HttpClient()
    }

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
            put("uid", ServiceProvider.instance.getService(ILoginService::class.java)?.uid?.toString() ?: "0")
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
    class HttpLogger : Logger {
        private val TAG = "HttpUtils"

        override fun log(msg: String) {
            KLog.d(TAG, msg )
        }
    }
}
