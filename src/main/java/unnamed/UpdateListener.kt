/*
 * What an update check tells its listener (the app's upgrade callback, or the library's default
 * reminder): no update, a cancelled check, an APK already on disk, an auto, manual or forced update
 * found, a download under way, a market message, or an error. Left alone, an APK on disk is
 * installed.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

interface UpdateListener {
    fun showNoUpdateDialog(handler: UpdateHandler)

    fun onCheckCancelled(handler: UpdateHandler) {}

    fun onFileExists(entity: UpdateEntity, file: File) = installApk(entity, file)

    fun showAutoUpdateDialog(handler: UpdateHandler, entity: UpdateEntity)

    fun showManualUpdateDialog(handler: UpdateHandler, entity: UpdateEntity)

    fun showForceDialog(handler: UpdateHandler, entity: UpdateEntity)

    fun onErrorMessage(message: String) {}

    fun showDownloadingToast(handler: UpdateHandler) {}

    fun showGoAppStoreUpdateDialog(des: String) {}

    fun installApk(entity: UpdateEntity, file: File) = ApkInstaller.installApkWithoutValidation(file)
}
