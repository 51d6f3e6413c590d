/*
 * Waits until the fragment's container has a non-zero width and height, then unregisters itself,
 * marks the fragment ready and adds control views. Icons queued in images before layout are added
 * first and the queue is emptied. Icons from the bound processor follow, skipping any id already
 * in controlViews so no icon is added twice.
 */
package unnamed

import android.view.ViewTreeObserver
import com.yy.yycampro.home.main.ui.debug.ui.OverlayControlFragment
import tv.athena.klog.api.KLog

class DebugContainerLayoutListener(val fragment: OverlayControlFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val pendingViews = fragment.images
        val container = fragment.container
        
        // 检查容器尺寸
        if (container.width > 0 && container.height > 0) {
            // Unregistering first means later layout passes, including ones caused by the added
            // views, don't run this setup again.
            container.viewTreeObserver.removeOnGlobalLayoutListener(this)
            fragment.ready = true
            KLog.i("OverlayControlFragment", "Layout ready, container size: ${container.width}x${container.height}")
            
            for (icon in pendingViews) {
                fragment.addControlView(icon)
            }
            pendingViews.clear()
            
            // 添加已绑定控件的图标
            val processor = fragment.processor
            processor?.getImages()?.let { images ->
                for (icon in images) {
                    if (!fragment.controlViews.containsKey(icon.id)) {
                        fragment.addControlView(icon)
                    }
                }
            }
        }
    }
}
