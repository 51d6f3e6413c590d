/*
 * Dialog button handler that starts the update download for its entity through the owner, reports
 * the download-now action, logs it and then dismisses the dialog.
 */
package unnamed

import android.content.DialogInterface
import com.duowan.appupdatelib.bean.UpdateEntity

internal class UpdateRemindClickListener(val owner: UpdateHandler, val updateEntity: UpdateEntity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        owner.startDownload(owner, updateEntity)
        ResultReporter.reportDownloadNow()
        UpdateLog.Default.info("DefaultUpdateRemind", "showAutoUpdateDialog: download ")
        dialog.dismiss()
    }
}
