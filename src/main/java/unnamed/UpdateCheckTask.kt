/*
 * Reacts to a market popup check that brought no message by sending an update-check GET request.
 * onResult takes the check URL, callback and service from the UpdateHelper and stops if the
 * callback or the network service is missing. executeChecking then builds a signed query string
 * from the RequestEntity and enqueues it on the shared client. Results go through
 * UpdateCheckCallback into a VersionCheckCallback.
 */
package unnamed

import android.text.TextUtils
import com.duowan.appupdatelib.bean.RequestEntity
import java.util.Calendar
import okhttp3.internal.connection.RealCall

class UpdateCheckTask(val helper: UpdateHelper, private val requestEntity: RequestEntity) {
    fun onResult(message: String?) {
        val checkUrl = UpdateUrls.getCheckUrl(helper.appId.orEmpty())
        val updateCallback = helper.networkCallback
        // Without a callback or service nothing is reported or logged, and the failure is simply
        // dropped.
        if (updateCallback == null || helper.getNetworkService() == null) {
            return
        }
        val impl = VersionCheckCallback(updateCallback, helper)
        executeChecking(NetworkConfigHolder.client, checkUrl, requestEntity, impl)
    }

    private fun executeChecking(okHttpClient: okhttp3.OkHttpClient, url: String, entity: RequestEntity, callback: VersionCheckCallback) {
        val builder = StringBuffer(url)
        builder.append("?")
        val instance = Calendar.getInstance()
        val dateFormat = SignUtils.getDateFormat()
        // The same formatted timestamp string goes into both the timestamp parameter and the
        // signature, so the two always agree.
        val currentTimeStamp = dateFormat.format(instance.time)
        builder.append("timestamp=$currentTimeStamp&")
        builder.append("sourceVersion=" + entity.getSourceVersion() + "&")
        // The n parameter carries SignUtils.signRequest over the app id, timestamp and app key.
        // The four fixed parameters always appear, e.g.
        // "U?timestamp=T&sourceVersion=S&n=SIG&manual=M".
        builder.append("n=" + SignUtils.signRequest(entity.getAppid(), currentTimeStamp, entity.getAppKey()) + "&")
        builder.append("manual=" + entity.getManual())
        // Each optional field below is appended with a leading & only when it is neither null nor
        // empty, so an absent value leaves no empty key.
        if (!TextUtils.isEmpty(entity.getUid())) {
            builder.append("&uid=" + entity.getUid())
        }
        if (!TextUtils.isEmpty(entity.getHdid())) {
            builder.append("&y9=" + Base64Util.encode(entity.getHdid()) + "&yv=" + 1)
        }
        if (!TextUtils.isEmpty(entity.getYyno())) {
            builder.append("&yyno=" + entity.getYyno())
        }
        if (!TextUtils.isEmpty(entity.getChannel())) {
            builder.append("&channel=" + entity.getChannel())
        }
        if (!TextUtils.isEmpty(entity.getIspType())) {
            builder.append("&ispType=" + entity.getIspType())
        }
        if (!TextUtils.isEmpty(entity.getNetType())) {
            builder.append("&netType=" + entity.getNetType())
        }
        if (!TextUtils.isEmpty(entity.getOsVersion())) {
            builder.append("&osVersion=" + entity.getOsVersion())
        }
        if (!TextUtils.isEmpty(entity.getCountry())) {
            builder.append("&country=" + entity.getCountry())
        }
        if (!TextUtils.isEmpty(entity.getFlavor())) {
            builder.append("&flavor=" + entity.getFlavor())
        }
        if (!TextUtils.isEmpty(entity.getExtend())) {
            builder.append("&extend=" + entity.getExtend())
        }
        val urlStr = builder.toString()
        val requestBuilder = okhttp3.Request.Builder()
        requestBuilder.url(urlStr)
        val request: okhttp3.Request = requestBuilder.build()
        Logger2.sharedLogger.i("DefaultNetworkService", "checkForUpdate $urlStr")
        // The request is enqueued asynchronously, and the enqueue time and final URL travel with
        // the callback.
        RealCall(okHttpClient, request, false).enqueue(UpdateCheckCallback(System.currentTimeMillis(), urlStr, callback))
    }
}
