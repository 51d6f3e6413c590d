/*
 * Dialog listener for a web-view pay dialog that never blocks cancelling and forwards each cancel
 * type to the web view after logging the context string.
 */
package unnamed;

import android.content.DialogInterface;

import tv.athena.revenue.payui.view.IPayDialogWebView;
import tv.athena.revenue.payui.view.dialog.CancelType;

public class PayWebCenterDialogListener implements PayDialogListener2 {

    public IPayDialogWebView webView;
    public String context;

    @Override
    public boolean shouldInterceptCancel(DialogInterface dialogInterface, CancelType cancelType) {
        return false;
    }

    @Override
    public void notifyCancelType(CancelType cancelType) {
        Logger4.info("PayWebCenterDialogListener", "notifyCancelType, ctx=" + context + ", cancelType=" + cancelType);
        // webView must be set before any cancel is reported, or this call fails.
        webView.f(cancelType);
    }
}
