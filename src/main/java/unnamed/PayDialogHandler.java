/*
 * Pay UI dialog listener: shouldCancel always answers false, and on a cancel it passes the cancel
 * type and event handler to the controller, then reports the cancel with the stored result codes.
 */
package unnamed;

import android.content.DialogInterface;

import tv.athena.revenue.payui.view.AbsViewEventHandler;
import tv.athena.revenue.payui.view.dialog.CancelType;

public class PayDialogHandler implements PayDialogListener2 {

    public AbsViewEventHandler eventHandler;
    public PayCancelCallback dialogController;
    public int resultCode;
    public int resultSubCode;

    @Override
    public final boolean shouldCancel(DialogInterface dialog, CancelType type) {
        boolean shouldCancel = false;
        return shouldCancel;
    }

    @Override
    public final void onCancel(CancelType type) {
        // dialogController and both codes must be set before a cancel arrives; the controller is
        // told first, then the stats are sent.
        dialogController.notifyCancel(type, eventHandler);

        PayDialogCancelStats.reportCancel(resultCode, resultSubCode, type);
    }

}
