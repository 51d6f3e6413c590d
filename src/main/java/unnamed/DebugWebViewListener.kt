/*
 * Reacts to debug image events by driving the host fragment's WebView. Add and remove events show
 * or hide the WebView on the UI thread. Resize events turn the container-relative percentages into
 * pixel layout params. Only the image id the host tracks as its WebView image is resized.
 */
package unnamed

import com.yy.yycampro.home.main.ui.debug.ui.OverlayControlFragment
import android.widget.FrameLayout
import tv.athena.klog.api.KLog

/**
 * Listener for WebView-specific image events.
 * Manages the visibility and updates of the WebView component.
 */
class DebugWebViewListener(
    private val host: OverlayControlFragment
) : DebugImageEvents.Listener {

    override fun onImageAdded(id: String, image: ImageInfo) {
        KLog.i("OverlayControlFragment", "onImageAdded: id=$id")
        // Show WebView
        host.activity?.runOnUiThread {
            // Switches to the UI thread for the view change; if the fragment has no activity, the
            // event is dropped.
            host.showWebView(image)
        }
    }

    override fun onResized(id: String, widthPercent: Float, heightPercent: Float) {
        // Update WebView size
        if (id != host.webViewImageId || host.webView == null) return
        val containerWidth = host.container.width
        val containerHeight = host.container.height
        // The container has no size before layout, and resizing is skipped then.
        if (containerWidth <= 0 || containerHeight <= 0) return

        // pixel size
        val rw = (containerWidth * widthPercent).toInt().coerceAtLeast(1)
        val rh = (containerHeight * heightPercent).toInt().coerceAtLeast(1)

        // Update WebView size
        host.webView?.let {
            val lp = it.layoutParams as FrameLayout.LayoutParams
            // Layout params are reassigned only on a real change, which avoids a relayout for
            // repeated sizes.
            if (lp.width != rw || lp.height != rh) {
                lp.width = rw
                lp.height = rh
                // A left margin of twice the width places the WebView fully to the left of the
                // container's visible area.
                lp.leftMargin = -rw * 2
                it.layoutParams = lp
                KLog.d("OverlayControlFragment", "Updated WebView size: ${rw}x$rh")
                // Posting defers updateVisibility until the new layout params have been applied.
                it.post {
                    host.updateVisibility()
                }
            }
        }
    }

    override fun onImageRemoved(id: String) {
        KLog.i("OverlayControlFragment", "onImageRemoved: id=$id")
        // Hide WebView
        host.activity?.runOnUiThread {
            host.removeWebView()
        }
    }

    override fun onImageClicked(id: String) {
        // not used
    }
}
