/*
 * Dialog listener for a web-based pay dialog. The web view decides whether a cancel is
 * intercepted. Each cancel is passed to the web view, and for PAY_WEB_PAY_DIALOG dialogs only,
 * also to the cancel callback together with the stored pay params.
 */
package unnamed;

import android.content.DialogInterface;

import tv.athena.revenue.payui.view.IPayDialogWebView;
import tv.athena.revenue.payui.view.dialog.CancelType;
import tv.athena.revenue.payui.view.dialog.PayDialogType;

public class PayWebDialogListener implements PayDialogListener2 {

    public IPayDialogWebView webView;
    public PayViewEventDelegate payParams;
    public PayCancelCallback cancelListener;
    public PayDialogType dialogType;

    @Override
    public final boolean shouldInterceptCancel(DialogInterface dialog, CancelType cancelType) {
        // The cancel is intercepted exactly when the web view reports it should be.
        boolean interceptCancel = webView.interceptCancel();
        return interceptCancel;
    }

    @Override
    public final void notifyCancelType(CancelType cancelType) {
        String cancelTypeStr = String.valueOf(cancelType);
        // Read once, so the log line and the type check see the same value.
        PayDialogType dialogType = this.dialogType;
        Logger4.info("PayWebPayDialogListener", "notifyCancelType: cancelType=" + cancelTypeStr + ", payDialogType=" + dialogType);
        // The web view is told about every cancel, whatever the dialog type.
        webView.onCancel(cancelType);
        if (dialogType == PayDialogType.PAY_WEB_PAY_DIALOG) {
            PayCancelCallback cancelListener = this.cancelListener;
            // With no callback set, the notification is silently dropped.
            if (cancelListener != null) {
                cancelListener.notifyCancel(cancelType, payParams);
            }
        } else {
            // Other dialog types are only logged.
            Logger4.info("PayWebPayDialogListener", "notifyCancelType clickArea:" + cancelType + " payDialogType:" + dialogType + " ignore");
        }
    }
}
