/*
 * Forwards app update download events to the upgrade strategy, keeping the global upgrading flag
 * set from start until failure or installation.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy
import tv.athena.klog.api.KLog
import java.io.File

class UpgradeDownloadListener(
    val manager: DefaultUpgradeStrategy
): Downloader {
    override fun onStart() {
        KLog.i("DefaultUpgradeStrategy", "checkForceUpgrade#onStart")
        UpgradeState.isUpgrading = true
        manager.onDownloadStart()
    }

    override fun onProgress(current: Long, total: Long) {
        // For example, 512 of 2048 bytes gives 25.
        val percent = (current.toFloat() / total * 100).toInt()
        // Passes when percent is 0 or differs from the stored value, so a repeated nonzero percent
        // is skipped.
        manager.takeUnless { percent != 0 && it.progressPercent == percent }?.apply {
            progressPercent = percent
            KLog.i("DefaultUpgradeStrategy", "realCheckForceUpgrade#下载进度:$percent")
            onProgress(percent)
        }
    }

    override fun onError(e: Exception?) {
        KLog.e("DefaultUpgradeStrategy", "realCheckForceUpgrade#onError:", e)
        UpgradeState.isUpgrading = false
        manager.onDownloadFailed()
    }

    override fun onDownloadComplete(entity: UpdateEntity, apkFile: File?) {
        KLog.i("DefaultUpgradeStrategy", "realCheckForceUpgrade#onCompleted")
        manager.apkFile = apkFile
        manager.dialogFragment?.onDownloadComplete()
        // The upgrading flag is cleared only after the install call returns.
        DefaultUpgradeStrategy.installApk(entity, manager.apkFile)
        UpgradeState.isUpgrading = false
    }
}
