/*
 * Sends GET and POST requests asynchronously through one HttpClient built when the provider is
 * created. Each request method builds an OkHttp Request from the URL, the optional headers and,
 * for POST, a body typed as JSON with UTF-8 charset, then wraps it with the client in
 * HttpCallbackAdapter and enqueues it with a callback adapter holding the caller's IHttpCallback.
 * The POST variants differ only in how the body text is produced: from a map through JSONObject,
 * from a map through Gson, or from a caller-supplied string. isNetworkAvailable answers from the
 * system ConnectivityManager.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager

import com.google.gson.Gson

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import tv.athena.live.beauty.core.api.AbsHttpRequestProvider
import tv.athena.live.beauty.core.api.IHttpCallback

import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

/**
 * 默认HTTP请求提供者（使用OkHttp实现）
 */
class OkHttpRequestProvider : AbsHttpRequestProvider() {
    /**
     * Declared nullable but always assigned in init, so the let blocks in the request methods
     * always run.
     */
    private val httpClient: OkHttpClient?

    init {
        // 创建HttpClient
        val builder = OkHttpClient.Builder()
        // Connect and write timeouts are 10 seconds, the read timeout is 15 seconds, and failed
        // connections are retried.
        builder.connectTimeout(10, TimeUnit.SECONDS) // 设置连接超时时间
        builder.readTimeout(15, TimeUnit.SECONDS) // 设置读取超时时间
        builder.writeTimeout(10, TimeUnit.SECONDS) // 设置写入超时时间
        builder.retryOnConnectionFailure(true) // 默认重试
        builder.connectionPool(ConnectionPool(5, 5, TimeUnit.MINUTES)) // 设置连接池
        httpClient = builder.build()
    }

    /**
     * 发送GET请求
     */
    override fun getRequest(url: String, header: Map<String, String>?, callback: IHttpCallback?) {
        // addHeader appends rather than replaces, so every map entry becomes its own header line;
        // a null map adds none.
        val httpCallBuilder =
            Request.Builder().url(url)

        // 添加请求头
        header?.forEach { (key, value) ->
            httpCallBuilder.addHeader(key, value)
        }

        // 构建请求
        val call = httpCallBuilder.build()
        // The request is only queued and this method returns at once; results reach the caller
        // solely through the callback, which may be null.
        httpClient?.let { httpClient ->
            httpClient.newCall(call).enqueue(HttpCallbackAdapter(callback))

        }
    }

    /**
     * 检查网络是否可用
     */
    override fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            ContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, as when the device is offline, this is null and the result is
        // false; a network still connecting counts as available.
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnectedOrConnecting ?: false
    }

    /**
     * 发送POST请求
     */
    override fun postRequest(
        url: String,
        header: Map<String, String>?,
        postBody: Map<String, String>?,
        callback: IHttpCallback?
    ) {
        // The charset parameter makes toRequestBody encode the body as UTF-8; the type is parsed
        // again on every call.
        val JSON_CONTENT_TYPE = "application/json;charset=UTF-8".toMediaTypeOrNull()
        val mediaType = JSON_CONTENT_TYPE
        // Each entry is copied into a JSONObject; org.json drops a key whose value is null, and a
        // null map gives the body {}.
        val bodyJson = JSONObject().also {
            postBody?.let { body ->
                for (entry in body.entries) {
                    it.put(entry.key, entry.value)
                }
            }
        }.toString()
        val body = bodyJson.toRequestBody(mediaType)
        // The full JSON body is logged before sending.
        LogUtil2.info("DefaultHttpRequestProvider", "postRequest: body=${bodyJson}")

        val httpCallBuilder = Request.Builder()
            .url(url)

        // 添加请求头
        header?.forEach { (key, value) ->
            httpCallBuilder.addHeader(key, value)
        }

        // 构建请求
        val call = httpCallBuilder
            .method("POST", body)
            .build()

        // 发送异步请求
        httpClient?.let { httpClient ->
            httpClient.newCall(call).enqueue(HttpCallbackAdapter(callback))

        }
    }

    /**
     * jsonBody is sent exactly as given, without checking that it is valid JSON.
     */
    override fun postRequestWithJsonBody(
        url: String,
        header: Map<String, String>?,
        jsonBody: String?,
        callback: IHttpCallback?
    ) {
        val JSON_CONTENT_TYPE = "application/json;charset=UTF-8".toMediaTypeOrNull()
        val mediaType = JSON_CONTENT_TYPE
        val body: RequestBody = (jsonBody ?: "").toRequestBody(mediaType)
        LogUtil2.info("DefaultHttpRequestProvider", "postRequest: body=${jsonBody}")

        val httpCallBuilder = Request.Builder()
            .url(url)

        // 添加请求头
        header?.forEach { (key, value) ->
            httpCallBuilder.addHeader(key, value)
        }
        // 构建请求
        val call = httpCallBuilder
            .method("POST", body)
            .build()

        // 发送异步请求
        httpClient?.let { httpClient ->
            httpClient.newCall(call).enqueue(HttpCallbackAdapter(callback))

        }
    }

    override fun postRequestWithObject(
        url: String,
        header: Map<String, String>?,
        postBody: Map<String, Any>?,
        callback: IHttpCallback?
    ) {
        val JSON_CONTENT_TYPE = "application/json;charset=UTF-8".toMediaTypeOrNull()
        val mediaType = JSON_CONTENT_TYPE
        val gson = Gson()
        // Gson serializes the whole map; a null map becomes the literal body null rather than an
        // empty object.
        val bodyJson = gson.toJson(postBody)
        val body: RequestBody = bodyJson.toRequestBody(mediaType)
        LogUtil2.info("DefaultHttpRequestProvider", "postRequest: body=${bodyJson}")

        val httpCallBuilder = Request.Builder()
            .url(url)

        // 添加请求头
        header?.forEach { (key, value) ->
            httpCallBuilder.addHeader(key, value)
        }

        // 构建请求
        val call = httpCallBuilder
            .method("POST", body)
            .build()

        // 发送异步请求
        httpClient?.let { httpClient ->
            httpClient.newCall(call).enqueue(HttpCallbackAdapter(callback))

        }
    }

    /**
     * A null postBody is sent as an empty body with the JSON content type; unlike the other POST
     * variants this one does not log the body.
     */
    override fun postRequest(
        url: String,
        header: Map<String, String>?,
        postBody: String?,
        callback: IHttpCallback?
    ) {
        val JSON_CONTENT_TYPE = "application/json;charset=UTF-8".toMediaTypeOrNull()
        val mediaType = JSON_CONTENT_TYPE
        val body: RequestBody = (postBody ?: "").toRequestBody(mediaType)

        val httpCallBuilder = Request.Builder()
            .url(url)

        // 添加请求头
        header?.forEach { (key, value) ->
            httpCallBuilder.addHeader(key, value)
        }

        // 构建请求
        val call = httpCallBuilder
            .method("POST", body)
            .build()

        // 发送异步请求
        httpClient?.let { httpClient ->
            httpClient.newCall(call).enqueue(HttpCallbackAdapter(callback))

        }
    }
}
