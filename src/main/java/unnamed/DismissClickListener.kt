/*
 * Dialog click handler: reports a cancel through ResultReporter, then dismisses the dialog,
 * whichever button was pressed.
 */
package unnamed

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ResultReporter.reportCancelDialog()
        dialog.dismiss()
    }
}
