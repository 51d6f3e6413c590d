/*
 * Runnable posted against a WebWidgetView whose mode picks the action: modes 0, 1 and any value
 * other than 2 restart the widget through onStart, while mode 2 first notifies the loaded page of
 * a connection and then schedules a mode 3 task.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WebWidgetView;

public final class WebWidgetRefreshTask implements Runnable {
    public final WebWidgetView widget;

    public WebWidgetRefreshTask(WebWidgetView widget, int mode) {
        this.mode = mode;

        this.widget = widget;
    }

    public final int mode;

    @Override
    public final void run() {
        int mode = this.mode;
        var widget = this.widget;

        final int WEB_FRONT_VIEW_POST_DELAY = 500;

        switch (mode) {
            case 0:
                final int DEF_ALPHA = WebWidgetView.DEFAULT_VALUE;
                widget.onStart();
                return;

            case 1:
                final int DEF_000_ALPHA = WebWidgetView.DEFAULT_VALUE;
                widget.onStart();
                return;
            case 2:
                WebView webView = widget.webView;
                // Dispatches a window CustomEvent whose detail event is 'Connectioned'; the result
                // callback is null, so the script's return value is dropped.
                if (webView != null) {
                    webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('YCPConnectionEvent', {\n" +
                                    "    detail: { 'event': 'Connectioned' }\n" +
                                    "}));",
                            null);
                }
                View view = widget.webView;
                if (view != null) {
                    // After 500 ms the mode 3 task reaches the default branch and calls onStart;
                    // with no web view, no follow-up is scheduled.
                    view.postDelayed(new WebWidgetRefreshTask(widget, 3), WEB_FRONT_VIEW_POST_DELAY);
                    return;
                }
                return;
            default:
                widget.onStart();
                return;

        }
    }
}
