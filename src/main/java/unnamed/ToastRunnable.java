/*
 * Runnable that shows toastData's content as a short toast, using the host's context.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import tv.athena.revenue.payui.webview.ToastData;

class ToastRunnable implements Runnable {

    public final JsCallInterface host;

    public final ToastData toastData;

    public ToastRunnable(JsCallInterface host, ToastData toastData) {
        this.host = host;
        this.toastData = toastData;
    }

    @Override
    public final void run() {
        // Skips when the host has no context or the content is null or empty, so an empty toast is
        // never shown.
        if (host.getContext() != null) {
            if (!TextUtils.isEmpty(toastData.getContent())) {
                Toast.makeText(host.getContext(), toastData.getContent(), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
