/*
 * Handles the outcomes of one update check and passes each one to the owning
 * DefaultUpgradeStrategy. A "no update" result resets the owner's download state. An available
 * auto or manual update goes to DefaultUpgradeStrategy.dealNormalUpgradeTask. A file that is
 * already downloaded is stored on the owner and passed to ApkInstaller. The optional result
 * callback learns whether a newer version exists before any further handling, so a screen can
 * update its own views. Shared state (download state, apkFile, dialogFragment) lives on the owner.
 * The forced path here only clears UpgradeState.isUpgrading.
 */
package com.yy.yycampro.person.main.appupdate

import com.duowan.appupdatelib.bean.UpdateEntity
import com.yy.yycampro.baselib.utils.ext.toast
import com.yy.yycampro.person.R
import java.io.File
import tv.athena.klog.api.KLog
import unnamed.ApkInstaller
import unnamed.LogUtil
import unnamed.UpdateHandler
import unnamed.UpgradeCallback
import unnamed.UpgradeState

class DefaultUpgradeCallback(
    private val owner: DefaultUpgradeStrategy,
    private val upgradeType: Int,
    private val checkSource: UpgradeStrategy.CheckSource,
    // A screen's check (DefaultUpgradeStrategy.checkNewVersion) gets (has new version, version).
    private val result: Function2<Boolean, String, Unit>? = null
) : UpgradeCallback {

    override fun showNoUpdateDialog(handler: UpdateHandler) {
        KLog.i(
            "DefaultUpgradeStrategy",
            "realCheckNormalUpgrade#showNoUpdateDialog type:${upgradeType} from ${checkSource.name}"
        )
        // Only a check started from the about screen tells the user they already have the latest
        // version; checks from other sources stay silent.
        if (checkSource == UpgradeStrategy.CheckSource.ABOUT_US) {
            toast(R.string.laster)
        }
        owner.resetDownloadState(DownStatus.NONE)
        result?.invoke(false, "")
    }

    override fun onCheckCancelled(handler: UpdateHandler) {}

    override fun onFileExists(entity: UpdateEntity, file: File) {
        KLog.i("DefaultUpgradeStrategy", "realCheckNormalUpgrade#fileExsitsPrompt isValid: false")
        owner.apkFile = file
        ApkInstaller.installApkWithoutValidation(file)
        // If the owner's upgrade dialog is on screen, it switches itself to its install state.
        // Otherwise the owner only records DOWNLOAD_FINISH, so UI shown later can start from the
        // finished state.
        val fragment = owner.dialogFragment
        if (fragment?.dialog?.isShowing == true) {
            owner.dialogFragment?.onDownloadComplete()
        } else {
            owner.resetDownloadState(DownStatus.DOWNLOAD_FINISH)
        }
    }

    override fun showAutoUpdateDialog(handler: UpdateHandler, entity: UpdateEntity) {
        result?.invoke(true, entity.getVer() ?: "")
        LogUtil.logInfo(upgradeType, "realCheckNormalUpgrade#showAutoUpdateDialog: type:", "DefaultUpgradeStrategy")
        DefaultUpgradeStrategy.dealNormalUpgradeTask(owner, handler, entity, checkSource)
    }

    override fun showManualUpdateDialog(handler: UpdateHandler, entity: UpdateEntity) {
        result?.invoke(true, entity.getVer() ?: "")
        LogUtil.logInfo(upgradeType, "realCheckNormalUpgrade#showManualUpdateDialog type:", "DefaultUpgradeStrategy")
        DefaultUpgradeStrategy.dealNormalUpgradeTask(owner, handler, entity, checkSource)
    }

    override fun showForceDialog(handler: UpdateHandler, entity: UpdateEntity) {
        KLog.i("DefaultUpgradeStrategy", "realCheckNormalUpgrade#showForceDialog type:$upgradeType skip")
        UpgradeState.isUpgrading = false
    }

    override fun onErrorMessage(message: String) {}
}
