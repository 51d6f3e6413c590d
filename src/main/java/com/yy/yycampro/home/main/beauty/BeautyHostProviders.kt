/*
 * The host side of the beauty panel's providers that ServiceProvider2 does not make: file download
 * on okhttp, web pages in WebViewActivity, image upload. BeautyServiceConfig hands them to the
 * beauty service.
 */
package com.yy.yycampro.home.main.beauty

import android.graphics.Bitmap
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.AbsFileDownloadProvider
import tv.athena.live.beauty.core.api.AbsWebLoadProvider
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

/** Opens the page in the app's own WebViewActivity over the current activity. */
class BeautyWebLoadProvider : AbsWebLoadProvider() {
    override fun jumpWebPage(url: String) {
        val activity = ActivityTracker.currentActivity
        if (activity == null) KLog.w(TAG, "jumpWebPage: no activity, $url") else WebViewActivity.open(activity, url)
    }
}

/**
 * Uploads pictures to the image store that the setting `beauty.image.upload.url` (a system property)
 * names: the file goes as the multipart part "file", and the store answers the picture's address as
 * the reply's text. Without the setting, or when the store refuses, the upload ends with an empty
 * url, which the callers take as a failed upload.
 */
class BeautyImageUploadProvider : IImageUploadProvider {
    override fun uploadBitmap(bitmap: Bitmap, callback: ImageUploadCallback) {
        KLog.w(TAG, "uploadBitmap: no image store")
        callback.onComplete("")
    }

    override fun uploadLocalImage(filePath: String, callback: ImageUploadCallback) {
        val url = System.getProperty("beauty.image.upload.url")?.toHttpUrlOrNull()
        if (url == null) {
            KLog.w(TAG, "uploadLocalImage: no image store, $filePath")
            return callback.onComplete("")
        }
        val file = File(filePath)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType())).build()
        beautyHttpClient.newCall(Request.Builder().url(url).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                KLog.w(TAG, "uploadLocalImage: failed, $filePath, $e")
                callback.onComplete("")
            }

            override fun onResponse(call: Call, response: Response) {
                val address = response.use { if (it.isSuccessful) it.body?.string().orEmpty().trim() else "" }
                KLog.i(TAG, "uploadLocalImage: ${response.code}, $filePath -> $address")
                callback.onComplete(address)
            }
        })
    }
}
