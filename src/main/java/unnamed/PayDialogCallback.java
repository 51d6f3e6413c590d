/*
 * When the confirm-finish notifier fires, this closes the held pay-confirm dialog through
 * PayDialogHelper and tags it with the PAY_CONFIRM_FINISH_DIALOG type.
 */
package unnamed;

import android.app.Dialog;

import tv.athena.revenue.payui.view.dialog.PayDialogType;

class PayDialogCallback implements ConfirmFinishNotifier.Listener {

    public PayDialogCallback(PayConfirmDialog dialog) {
        this.dialog = dialog;
    }

    public final Dialog dialog;

    @Override
    public final void onFinish() {
        PayDialogHelper.closeDialog(dialog, PayDialogType.PAY_CONFIRM_FINISH_DIALOG);
    }
}
