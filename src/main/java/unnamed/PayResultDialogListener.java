/*
 * Pay-result dialog listener that never intercepts cancellation and forwards every cancel type to
 * callbackHandler along with handler.
 */
package unnamed;

import android.content.DialogInterface;

import tv.athena.revenue.payui.view.AbsViewEventHandler;
import tv.athena.revenue.payui.view.IYYPayResultView;
import tv.athena.revenue.payui.view.dialog.CancelType;

public class PayResultDialogListener implements PayDialogListener2 {
    public AbsViewEventHandler handler;
    public PayResultCancelHandler callbackHandler;
    public IYYPayResultView resultView;

    @Override
    public final boolean shouldInterceptCancel(DialogInterface dialog, CancelType type) {
        return false;
    }

    @Override
    public final void notifyCancelType(CancelType clickArea) {
        Logger4.e("PayResultDialogListener", "PayResultDialog" + " notifyCancelType" + " clickArea:" + clickArea);
        // A bottom-area click first calls resultView.a(); every click type, this one included, is
        // then passed to notifyCancel.
        if (clickArea == CancelType.BUTTOM_AREA_CLICK) {
            this.resultView.a();
        }
        this.callbackHandler.notifyCancel(clickArea, this.handler);
    }
}
