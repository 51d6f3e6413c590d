/*
 * Pay-way dialog listener that never intercepts cancellation and forwards every cancel type to
 * callback along with handler.
 */
package unnamed;

import android.content.DialogInterface;

import tv.athena.revenue.payui.view.AbsViewEventHandler;
import tv.athena.revenue.payui.view.dialog.CancelType;

public class PayWayDialogListener implements PayDialogListener2 {
    public PayWayCancelHandler callback;
    public AbsViewEventHandler handler;
    public tv.athena.revenue.payui.view.a resultView;

    @Override
    public final boolean shouldInterceptCancel(DialogInterface dialog, CancelType type) {
        return false;
    }

    @Override
    public final void notifyCancelType(CancelType clickArea) {
        // A bottom-area click calls resultView.a() before the log line and the notification; other
        // click types go straight to notifyCancel.
        if (clickArea == CancelType.BUTTOM_AREA_CLICK) {
            this.resultView.a();
        }
        Logger4.e("PayWayDialogListener", "PaySplitOrderDialog" + " notifyCancelType" + " clickArea:" + clickArea);
        this.callback.notifyCancel(clickArea, this.handler);
    }
}
