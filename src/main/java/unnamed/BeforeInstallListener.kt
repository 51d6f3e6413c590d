/*
 * Logs the update entity's version through LogUtil just before installation starts.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity

class BeforeInstallListener(val updateEntity: UpdateEntity) : UpdateHandler.InstallListener {
    override fun beforeInstall() {
        LogUtil.logInfo("installDownloadApk beforeInstall version：", updateEntity.getVer(), "DefaultUpgradeStrategy")
    }
}
