/*
 * Shared dialog click listener: any button reports a cancellation through ResultReporter and then
 * dismisses that dialog.
 */
package unnamed

import android.content.DialogInterface

internal class DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ResultReporter.reportCancelDialog()
        dialog.dismiss()
    }

    companion object {
        @JvmField
        val INSTANCE = DismissDialogListener()
    }
}
