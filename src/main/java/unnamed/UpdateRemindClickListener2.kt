/*
 * Dialog button handler that starts the download for the given update entity, sends a download-now
 * report, logs the choice and then dismisses the dialog.
 */
package unnamed

import android.content.DialogInterface
import com.duowan.appupdatelib.bean.UpdateEntity

private class UpdateRemindClickListener2(
    val fragment: UpdateHandler,
    val updateEntity: UpdateEntity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        UpdateHandler.startDownload(
            fragment,
            updateEntity,
            false,
            6
        )
        mainHandler.reportDownloadNow()
        Logger2.sharedLogger.i(
            "DefaultUpdateRemind",
            "showManualUpdateDialog: download "
        )
        dialog.dismiss()
    }
}
