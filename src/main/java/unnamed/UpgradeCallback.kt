/*
 * What an update check tells its listener: no update, a cancelled check, an APK already on disk,
 * an auto, manual or forced update found, or an error.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

interface UpgradeCallback {
    fun showNoUpdateDialog(handler: UpdateHandler)

    fun onCheckCancelled(handler: UpdateHandler)

    fun onFileExists(entity: UpdateEntity, file: File)

    fun showAutoUpdateDialog(handler: UpdateHandler, entity: UpdateEntity)

    fun showManualUpdateDialog(handler: UpdateHandler, entity: UpdateEntity)

    fun showForceDialog(handler: UpdateHandler, entity: UpdateEntity)

    fun onErrorMessage(message: String)
}
