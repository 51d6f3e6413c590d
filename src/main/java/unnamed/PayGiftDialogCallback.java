/*
 * Gift-dialog callback that logs the acknowledgement and passes the held dialog to
 * DialogHelper.handle tagged as PAY_SHOW_GIFT_DIALOG.
 */
package unnamed;

import android.app.Dialog;

import tv.athena.revenue.payui.view.dialog.PayDialogType;

class PayGiftDialogCallback implements PayGiftView.Callback {
    public final Dialog dialog;

    /**
     * Only the dialog is kept; payGiftHandler is not stored.
     */
    public PayGiftDialogCallback(PayGiftHandler payGiftHandler, PayFlowDialog payFlowDialog) {
        this.dialog = payFlowDialog;
    }

    @Override
    public final void onKnown() {
        Logger4.e("PayGiftDialogCallback", "showPayGiftDialog onKonwn");
        DialogHelper.handle(this.dialog, PayDialogType.PAY_SHOW_GIFT_DIALOG);
    }
}
