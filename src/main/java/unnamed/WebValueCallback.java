/*
 * When a WebView value arrives, two refreshes of the widget are posted on the view's queue: task 0
 * after 50 ms and task 1 after 100 ms.
 */
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WebWidgetView;

public final class WebValueCallback implements ValueCallback {


    public final WebView webView;
    public final WebWidgetView widget;

    public WebValueCallback(WebView webView, WebWidgetView widget) {
        this.webView = webView;
        this.widget = widget;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // A value that is not a String makes this cast throw; null passes.
        String valueStr = (String) value;
        int what = WebWidgetView.DEFAULT_VALUE;

        // Both delays count from this call, so the two tasks run about 50 ms apart.
        webView.postDelayed(new WebWidgetRefreshTask(widget, 0), 50);
        webView.postDelayed(new WebWidgetRefreshTask(widget, 1), 100);
    }

}
