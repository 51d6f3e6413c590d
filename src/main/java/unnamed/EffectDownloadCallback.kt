/*
 * Bridges download listener callbacks to a suspended coroutine. Success resumes the continuation
 * held by the ContinuationCallback with true, while error and cancel resume it with false. Success
 * and error are logged with the effect pack; cancel is not logged.
 */
package unnamed

import kotlin.coroutines.resume
import tv.athena.live.beauty.core.bean.EffectPack
import tv.athena.live.beauty.utils.ContinuationCallback

internal class EffectDownloadCallback(
    private val continuationUtils : ContinuationCallback<Boolean>,
    private val effectPack : EffectPack,
    private val effectCacheType : EffectCacheType) :EffectDownloadListener() {
    override fun onSuccess(msg: String?) {
        BeautyLog.logInfo("VirBgResFileUtils", "[downloadEffect] success , pack =$effectPack , msg=$msg, effectCacheType:$effectCacheType")
        // If no continuation is held at callback time, the result is simply not delivered.
        var continuation = continuationUtils.continuation
        continuation?.resume(true)
    }

    override fun onError(errorCode: Int, errorInfo: String?) {
        LogUtil.error(
            StringBuilder("[downloadEffect] fail, pack = ").append(effectPack).append(", errorCode:").append(errorCode)
                .append(", errorInfo:"), errorInfo, "VirBgResFileUtils"
        )
        var continuation = continuationUtils.continuation
        continuation?.resume(false)

    }

    override fun onCancel() {
        var continuation = continuationUtils.continuation
        continuation?.resume(false)

    }

}

/** The effect loaders also name it DownloadResultCallback. */
internal typealias DownloadResultCallback = EffectDownloadCallback
