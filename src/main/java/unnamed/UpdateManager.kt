/*
 * Offers an update the version check found, on the main thread: a forced one through the update
 * listener's force dialog, a silent one is downloaded at once, one a user asked for goes to the
 * manual dialog and any other to the auto dialog.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity

class UpdateManager {
    fun checkUpdate(entity: UpdateEntity, helper: UpdateHelper) = SignUtils.postToMain {
        val listener = helper.listener
        when {
            entity.isForce -> listener?.showForceDialog(helper, entity)
            entity.isSilentDownload -> helper.startDownload(helper, entity)
            helper.manualMode == 1 -> listener?.showManualUpdateDialog(helper, entity)
            else -> listener?.showAutoUpdateDialog(helper, entity)
        }
    }
}
