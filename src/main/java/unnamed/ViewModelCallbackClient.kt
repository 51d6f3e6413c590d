/*
 * The WebView client of the debug overlay's web page: once a page has loaded, the control fragment
 * injects a viewport that matches the WebView's width, so the page lays out at that size.
 */
package unnamed

import android.webkit.WebView
import android.webkit.WebViewClient
import com.yy.yycampro.home.main.ui.debug.ui.OverlayControlFragment

class ViewModelCallbackClient(private val fragment: OverlayControlFragment) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        fragment.injectViewportMeta(view)
    }
}
