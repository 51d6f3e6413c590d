/*
 * The app's upgrade strategy: it keeps the version to check, the downloaded APK and the upgrade
 * dialog, runs a normal (auto or manual) check through the update helper with a
 * DefaultUpgradeCallback, shows the upgrade dialog for a found version and installs the APK once
 * it is downloaded. Download progress and dialog dismissal come back here to keep the dialog and
 * the download state in step.
 */
package com.yy.yycampro.person.main.appupdate

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.duowan.appupdatelib.bean.UpdateEntity
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import java.io.File
import tv.athena.klog.api.KLog
import unnamed.ApkInstaller
import unnamed.DispatchLambda
import unnamed.AppContextHolder
import unnamed.GslbUpdateHelper
import unnamed.UpdateHandler
import unnamed.UpdateHelper
import unnamed.UpgradeState

class DefaultUpgradeStrategy : UpgradeStrategy {

    /**
     * The version sent with a check; empty until the device id or a caller provides it.
     */
    var updateVersion: String = ""
    var initialized = false
    // A forced-upgrade check is under way (PersonServiceImpl lets only one run at a time).
    var isChecking = false
    var apkFile: File? = null
    var dialogFragment: UpgradeApkDialog? = null
    var progressPercent = 0
    var downStatus = DownStatus.NONE
    var activity: Activity? = null
    private lateinit var updateHelper: UpdateHelper

    fun initConfig() {
        initialized = true
        updateHelper = GslbUpdateHelper(AppContextHolder.getAppContext()).apply { packageOverride = downloadDir; downloader = unnamed.UpgradeDownloadListener(this@DefaultUpgradeStrategy) }.buildUpdateConfig()
        KLog.i(TAG, "initConfig downloadDir=$downloadDir")
    }

    @JvmOverloads
    fun realCheckNormalUpgrade(version: String, activity: Activity, type: Int, from: UpgradeStrategy.CheckSource, result: Function2<*, *, *>? = null) {
        KLog.i(TAG, "realCheckNormalUpgrade version:$version type:$type from:${from.name}")
        this.activity = activity
        @Suppress("UNCHECKED_CAST")
        upgradeCallback = DefaultUpgradeCallback(this, type, from, result as Function2<Boolean, String, Unit>?)
        updateHelper.hdid = version
        updateHelper.listener = upgradeCallback
        updateHelper.checkUpdate(type)
        isChecking = false
    }

    /**
     * The callback of the running check, kept so the update helper's answers reach it.
     */
    var upgradeCallback: DefaultUpgradeCallback? = null

    fun resetDownloadState(status: DownStatus) {
        downStatus = status
        if (status != DownStatus.DOWNLOADING) {
            progressPercent = 0
        }
    }

    fun onDownloadStart() {
        resetDownloadState(DownStatus.DOWNLOADING)
    }

    fun onProgress(percent: Int) {
        progressPercent = percent
        dialogFragment?.lastProgress = percent
        dialogFragment?.progressBar?.progress = percent
        dialogFragment?.progressText?.text = "$percent%"
    }

    fun onDownloadFailed() {
        resetDownloadState(DownStatus.DOWNLOAD_FAILED)
    }

    fun onDialogDismiss(status: DownStatus) {
        KLog.i(TAG, "onDialogDismiss status:${status.name}")
        dialogFragment = null
        if (status != DownStatus.DOWNLOADING) {
            UpgradeState.isUpgrading = false
        }
        // The dismissed popup ends the check, so a later one runs.
        updateHelper.dismissPopup()
    }

    companion object {
        private const val TAG = "DefaultUpgradeStrategy"

        /**
         * Directory name the downloaded APKs go to.
         */
        @JvmField
        val downloadDir = "apk_update"

        /**
         * A check asked for by a screen: the result goes to [function] as (has new version,
         * result data).
         */
        fun checkNewVersion(version: String, activity: BaseActivity, function: Function2<*, *, *>) {
            KLog.i(TAG, "checkNewVersion version:$version activity:$activity")
            AppUpgradeManager.strategy.realCheckNormalUpgrade(
                version, activity, UpgradeStrategy.CheckUpdateType.Manual.value, UpgradeStrategy.CheckSource.ME, function
            )
        }

        /**
         * Shows the upgrade dialog for the found version; its confirm button downloads through
         * [handler].
         */
        fun dealNormalUpgradeTask(
            owner: DefaultUpgradeStrategy,
            handler: UpdateHandler,
            entity: UpdateEntity,
            source: UpgradeStrategy.CheckSource
        ) {
            val activity = owner.activity as? FragmentActivity ?: return
            KLog.i(TAG, "dealNormalUpgradeTask from:${source.name}")
            val dialog = UpgradeApkDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("IS_FORCE", entity.getIsForce())
                    putString("TITLE", "发现新版本")
                    putString("VERSION", entity.getVer() ?: "")
                    putString("CONTENT", entity.getDes())
                    putInt("LAST_PROGRESS", owner.progressPercent)
                }
            }
            // Confirm installs a finished download, otherwise starts (or resumes) it: startDownload
            // ends the check, keeps the target in the update preferences and then downloads.
            dialog.updateHandler = { status ->
                if (status == DownStatus.DOWNLOAD_FINISH) {
                    installApk(entity, owner.apkFile)
                } else {
                    UpgradeState.isUpgrading = true
                    owner.onDownloadStart()
                    handler.startDownload(handler, entity)
                }
            }
            dialog.dismissCallback = { DispatchLambda(dialog, 9, { hashMapOf<String, String>() }, owner).invoke(it) }
            owner.dialogFragment = dialog
            dialog.show(activity.supportFragmentManager, TAG)
        }

        fun installApk(entity: UpdateEntity, file: File?) {
            KLog.i(TAG, "installApk file:$file")
            file?.let { ApkInstaller.installApkWithoutValidation(it) }
        }
    }
}
