/*
 * Runnable that asks the captured navigator to open a page with the captured parameters.
 */
package unnamed;

import tv.athena.revenue.payui.webview.UrlPageParams;

class OpenUrlPageTask implements Runnable {
    public final JsCallInterface navigator;
    public final UrlPageParams params;

    public OpenUrlPageTask(JsCallInterface navigator, UrlPageParams params) {
        this.navigator = navigator;
        this.params = params;
    }

    @Override
    public final void run() {
        navigator.openPage(params);
    }
}
