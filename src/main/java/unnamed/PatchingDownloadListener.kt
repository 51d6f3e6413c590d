/*
 * Wraps a DownloadCallback so that a downloaded patch is merged into a full package before
 * completion is handled. Progress, start and error events go straight to the delegate. On
 * completion, upgradetype 1 sends the cached source apk path, the target apk path and the patch
 * path to YYPatchService and registers a receiver for the patch broadcast. Upgradetype 0 hands the
 * file to the delegate unchanged. The context is held weakly, so nothing is registered once it has
 * been collected.
 */
package unnamed

import android.content.Context
import android.content.IntentFilter
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.PatchResultReceiver
import com.yy.patch.YYPatchService
import java.io.File
import java.lang.ref.WeakReference

/**
 * 用于下载完成后处理差分升级请求的下载回调封装
 */
class PatchingDownloadListener(
    context: Context,
    entity: UpdateEntity,
    val delegate: DownloadCallback
) : DownloadCallback {
    override fun onProgress(progress: Long, total: Long) {
        delegate?.onProgress(progress, total)
    }

    override fun onStart() {
        delegate?.onStart()
    }

    override fun onError(e: Exception?) {
        delegate?.onError(e)
    }

    override fun onDownloadComplete(entity: UpdateEntity, file: File?) {
        // Any upgradetype other than 0 or 1 falls through both branches, and the delegate hears
        // nothing.
        if (entity.upgradetype == 1) {
            //下载回调是差分包
            //1. 获取差分包的文件路径
            //2. 获取源包的文件路径
            //3. 存储新包文件的路径
            //4. 通过接口通知so合并
            //5. 注册合并结果广播
            val oldPath = UpdateFileUtils.getDownloadApkFile(UpdatePreferences.getInstance().cacheDir, entity.sourceApkFileName).path
            val newFile = UpdateFileUtils.getDownloadApkFile(UpdatePreferences.getInstance().cacheDir, entity.targetApkFileName)
            val startTime = System.currentTimeMillis()
            YYPatchService.startPatch(contextRef.get(), oldPath, newFile.path, file?.path)
            val receiver = PatchResultReceiver(this, startTime, entity, newFile)
            contextRef.get()?.let { context ->
                context.registerReceiver(receiver, IntentFilter().apply {
                    addAction("action_patch_broadcast")
                }, "com.yy.appupdate.permission.PATCH", null)
            }
        } else if (entity.upgradetype == 0) {
            //下载回调是全包
            //直接触发onDownloadComplete
            delegate?.onDownloadComplete(entity, file)
        }
    }

    /**
     * Held weakly so the listener does not keep the context alive, which means get() may return
     * null.
     */
    val contextRef: WeakReference<Context> = WeakReference(context)
}
