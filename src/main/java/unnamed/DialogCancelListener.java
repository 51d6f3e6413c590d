/*
 * Routes a dialog's cancel event to the pay cancel handler and tags the cancel as
 * ON_DIALOG_CANCEL, whichever dialog fired it.
 */
package unnamed;

import android.content.DialogInterface;

import tv.athena.revenue.payui.view.dialog.CancelType;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final PayCancelHandler handler;

    public DialogCancelListener(PayCancelHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.handler.handleCancel(CancelType.ON_DIALOG_CANCEL);
    }
}
