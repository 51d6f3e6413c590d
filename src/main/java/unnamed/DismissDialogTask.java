/*
 * Runnable that closes the holder's dialog if it is showing, first clearing any pending messages
 * with what 1 on the holder's handler.
 */
package unnamed;

import android.app.Dialog;

public class DismissDialogTask implements Runnable {
    public final DialogHolder holder;

    public DismissDialogTask(DialogHolder holder) {
        this.holder =  holder;
    }

    @Override
    public final void run() {
        DialogHolder dialogHolder = holder;
        Dialog dialog = dialogHolder.dialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialogHolder.handler.removeMessages(1);
                dialogHolder.dialog.dismiss();
            } catch (Exception exception) {
                // Dismiss errors are reported rather than thrown, so the thread running this task
                // keeps going.
                ErrorHandler.report(exception);
            }
        }
    }
}
