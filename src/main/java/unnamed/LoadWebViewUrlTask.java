/*
 * Runnable that loads the captured URL into the captured web view when it runs.
 */
package unnamed;

import tv.athena.revenue.payui.view.impl.YYPayWebView;

class LoadWebViewUrlTask implements Runnable {

    public final YYPayWebView webView;
    public final String finalUrl;

    public LoadWebViewUrlTask(YYPayWebView webView, String finalUrl) {
        this.webView = webView;
        this.finalUrl = finalUrl;
    }

    @Override
    public final void run() {
        webView.load(finalUrl);
    }
}
