/*
 * The host side of the beauty panel's providers: file download and http on okhttp, image loading on
 * glide, web pages in WebViewActivity. BeautyServiceConfig hands them to the beauty service.
 */
package com.yy.yycampro.home.main.beauty

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.AbsFileDownloadProvider
import tv.athena.live.beauty.core.api.AbsHttpRequestProvider
import tv.athena.live.beauty.core.api.AbsImageLoadProvider
import tv.athena.live.beauty.core.api.AbsWebLoadProvider
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.api.IImageUploadProvider
import unnamed.ActivityTracker
import unnamed.FileDownloadCallback
import unnamed.FileDownloadInfo
import unnamed.ImageUploadCallback
import unnamed.unzipFile
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

private const val TAG = "BeautyHostProviders"

private val beautyHttpClient by lazy { OkHttpClient() }

/** Downloads to subDir/fileName through a .tmp file; a running download is known by its url. */
class BeautyFileDownloadProvider : AbsFileDownloadProvider() {
    private val calls = ConcurrentHashMap<String, Pair<Call, FileDownloadCallback>>()

    override fun downloadFile(info: FileDownloadInfo, callback: FileDownloadCallback) {
        // The panel's local items carry placeholder urls (e.g. "local_url"): no download, an error.
        val url = info.url.toHttpUrlOrNull() ?: return callback.onError(-1, "bad url: ${info.url}")
        val call = beautyHttpClient.newCall(Request.Builder().url(url).build())
        calls[info.url] = call to callback
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                calls.remove(info.url)
                if (call.isCanceled()) callback.onCancel() else callback.onError(-1, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!it.isSuccessful) {
                        calls.remove(info.url)
                        callback.onError(it.code, it.message)
                        return
                    }
                    val target = File(info.subDir, info.fileName)
                    val tmp = File(info.subDir, info.fileName + ".tmp")
                    try {
                        target.parentFile?.mkdirs()
                        tmp.outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
                        if (target.exists()) target.delete()
                        tmp.renameTo(target)
                        // An effect package is read from the folder of the zip's name beside it.
                        if (target.name.endsWith(".zip")) unzipFile(target.path, target.path.removeSuffix(".zip"))
                    } catch (e: IOException) {
                        tmp.delete()
                        calls.remove(info.url)
                        if (call.isCanceled()) callback.onCancel() else callback.onError(-2, e.message)
                        return
                    }
                    calls.remove(info.url)
                    KLog.i(TAG, "download done: ${target.absolutePath}")
                    callback.onSuccess(target.absolutePath)
                }
            }
        })
    }

    override fun cancel(url: String) {
        calls[url]?.first?.cancel()
    }
}

/** The beauty panel's http calls on okhttp; the body answered is handed on as a string. */
class BeautyHttpRequestProvider(private val context: Context) : AbsHttpRequestProvider() {
    private val json = "application/json; charset=utf-8".toMediaType()

    override fun isNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.getNetworkCapabilities(cm.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    override fun getRequest(url: String, header: Map<String, String>?, callback: IHttpCallback?) {
        send(url, { it }, header, callback)
    }

    override fun postRequest(url: String, header: Map<String, String>?, body: String?, callback: IHttpCallback?) {
        send(url, { it.post((body ?: "").toRequestBody()) }, header, callback)
    }

    override fun postRequestWithJsonBody(url: String, header: Map<String, String>?, body: String?, callback: IHttpCallback?) {
        send(url, { it.post((body ?: "{}").toRequestBody(json)) }, header, callback)
    }

    override fun postRequest(url: String, header: Map<String, String>?, body: Map<String, String>?, callback: IHttpCallback?) {
        val form = FormBody.Builder().apply { body?.forEach { (k, v) -> add(k, v) } }.build()
        send(url, { it.post(form) }, header, callback)
    }

    override fun postRequestWithObject(url: String, header: Map<String, String>?, body: Map<String, Any>?, callback: IHttpCallback?) {
        postRequestWithJsonBody(url, header, JSONObject(body ?: emptyMap<String, Any>()).toString(), callback)
    }

    private fun send(url: String, method: (Request.Builder) -> Request.Builder, header: Map<String, String>?, callback: IHttpCallback?) {
        // A url without scheme/host (the library builds some from the bare host name) fails like an unreachable one.
        val httpUrl = url.toHttpUrlOrNull()
        if (httpUrl == null) {
            KLog.e(TAG, "http failed: bad url $url")
            callback?.onFailed(-1)
            return
        }
        val builder = method(Request.Builder().url(httpUrl))
        header?.forEach { (k, v) -> builder.addHeader(k, v) }
        beautyHttpClient.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                KLog.e(TAG, "http failed: ${call.request().url}, ${e.message}")
                callback?.onFailed(-1)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { if (it.isSuccessful) callback?.onSuccess(it.body?.string().orEmpty()) else callback?.onFailed(it.code) }
            }
        })
    }
}

/** Opens the page in the app's own WebViewActivity over the current activity. */
class BeautyWebLoadProvider : AbsWebLoadProvider() {
    override fun jumpWebPage(url: String) {
        val activity = ActivityTracker.currentActivity
        if (activity == null) KLog.w(TAG, "jumpWebPage: no activity, $url") else WebViewActivity.open(activity, url)
    }
}

/** Image loading on glide. */
class BeautyImageLoadProvider : AbsImageLoadProvider() {
    override fun load(url: String?, imageView: ImageView) {
        Glide.with(imageView).load(url).into(imageView)
    }

    override fun load(url: String?, imageView: ImageView, placeholderDrawable: Drawable?) {
        Glide.with(imageView).load(url).placeholder(placeholderDrawable).error(placeholderDrawable).into(imageView)
    }

    override fun load(url: String?, imageView: ImageView, defaultResId: Int) {
        Glide.with(imageView).load(url).placeholder(defaultResId).error(defaultResId).into(imageView)
    }

    override fun load(url: String?, imageView: ImageView, defaultResId: Int, cornerRadius: Int) {
        Glide.with(imageView).load(url).placeholder(defaultResId).error(defaultResId)
            .transform(RoundedCorners(cornerRadius.coerceAtLeast(1))).into(imageView)
    }

    override fun loadGif(url: String?, imageView: ImageView) {
        Glide.with(imageView).asGif().load(url).into(imageView)
    }

    override fun loadGif(url: String?, imageView: ImageView, defaultResId: Int, cornerRadius: Int) {
        Glide.with(imageView).asGif().load(url).placeholder(defaultResId).error(defaultResId)
            .transform(RoundedCorners(cornerRadius.coerceAtLeast(1))).into(imageView)
    }

    override fun preload(context: Context, url: String?) {
        Glide.with(context).load(url).preload()
    }

    override fun preload(context: Context, url: String?, width: Int, height: Int) {
        Glide.with(context).load(url).preload(width, height)
    }

    override suspend fun submitGetDrawable(context: Context, url: String?): Drawable? =
        withContext(Dispatchers.IO) { runCatching { Glide.with(context).load(url).submit().get() }.getOrNull() }

    override suspend fun submitGetDrawable(context: Context, url: String?, width: Int, height: Int): Drawable? =
        withContext(Dispatchers.IO) { runCatching { Glide.with(context).load(url).submit(width, height).get() }.getOrNull() }
}

/**
 * The app keeps no image store to upload to: every upload ends with an empty url, which the
 * callers take as a failed upload.
 */
class BeautyImageUploadProvider : IImageUploadProvider {
    override fun uploadBitmap(bitmap: Bitmap, callback: ImageUploadCallback) {
        KLog.w(TAG, "uploadBitmap: no image store")
        callback.onComplete("")
    }

    override fun uploadLocalImage(filePath: String, callback: ImageUploadCallback) {
        KLog.w(TAG, "uploadLocalImage: no image store, $filePath")
        callback.onComplete("")
    }
}
