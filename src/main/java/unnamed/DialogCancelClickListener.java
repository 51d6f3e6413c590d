/*
 * Click handler for a pay dialog's cancel areas. Mode 0 reports an empty-area click and any other
 * mode reports a bottom-area click. The click is described in a PayViewInfo and offered to the
 * optional event listener to intercept; only when nothing intercepts is the cancel type reported
 * and the dialog dismissed.
 */
package unnamed;

import android.view.View;

import tv.athena.revenue.payui.model.PayViewInfo;
import tv.athena.revenue.payui.view.AbsViewEventHandler;
import tv.athena.revenue.payui.view.IViewEventListener;
import tv.athena.revenue.payui.view.dialog.CancelType;
import tv.athena.revenue.payui.view.dialog.PayDialogType;

public final class DialogCancelClickListener implements View.OnClickListener {
    public final PayDialogType dialogType;
    public final PayDialog dialog;
    public final IViewEventListener eventListener;
    public final CancelTypeCallback cancelHandler;
    public final int mode;

    /**
     * The handler parameter is stored as the IViewEventListener and may be null; cancelCallback
     * must be non-null for any click that is not intercepted.
     */
    public DialogCancelClickListener(PayDialogType payDialogType, PayDialog payDialog, AbsViewEventHandler handler, CancelTypeCallback cancelCallback, int mode) {
        this.mode = mode;
        this.dialogType = payDialogType;
        this.dialog = payDialog;
        this.eventListener = handler;
        this.cancelHandler = cancelCallback;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        CancelTypeCallback cancelCallback = this.cancelHandler;
        IViewEventListener iViewEventListener = this.eventListener;
        PayDialog payDialog = this.dialog;
        PayDialogType payDialogType = this.dialogType;
        // The two branches differ only in their CancelType: mode 0 builds EMPTY_AREA_CLICK, while
        // mode 1 or 5 builds BUTTOM_AREA_CLICK.
        switch (mode) {
            case 0:
                PayViewInfo payViewInfo = new PayViewInfo();
                CancelType cancelType = CancelType.EMPTY_AREA_CLICK;
                payViewInfo.clickArea = cancelType;
                payViewInfo.payDialogType = payDialogType;
                payViewInfo.viewDialog = payDialog;
                // A null listener counts as no interception; if onInterceptView returns true, the
                // dialog stays open and the cancel notification is skipped.
                if (iViewEventListener == null || !iViewEventListener.onInterceptView(payViewInfo)) {
                    // The cancel type is reported before dismiss, so the callback runs while the
                    // dialog is still showing.
                    cancelCallback.notifyCancelType(cancelType);
                    payDialog.dismiss();
                    return;
                }
                return;
            default:
                PayViewInfo payViewInfo2 = new PayViewInfo();
                CancelType cancelType2 = CancelType.BUTTOM_AREA_CLICK;
                payViewInfo2.clickArea = cancelType2;
                payViewInfo2.payDialogType = payDialogType;
                payViewInfo2.viewDialog = payDialog;
                if (iViewEventListener == null || !iViewEventListener.onInterceptView(payViewInfo2)) {
                    cancelCallback.notifyCancelType(cancelType2);
                    payDialog.dismiss();
                    return;
                }
                return;
        }
    }
}
