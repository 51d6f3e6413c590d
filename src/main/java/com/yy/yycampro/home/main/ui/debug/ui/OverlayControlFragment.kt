/*
 * Keeps a transparent, touch-through layer of OverlayControlView children, one per image id, sized
 * and placed over the preview from each image's normalized texture rectangle. The fragment builds
 * its container in onCreateView, and a global layout listener is attached to it in onViewCreated;
 * bindProcessor then installs a listener on the processor and, once ready is set, creates views
 * for the images the processor already holds. addControlView maps coordinates through either the
 * screen-capture canvas or the overlay processor's output size and selects each new view. One
 * optional WebView can be tied to a single image id; removeWebView and onDestroyView tear it down
 * along with all control views.
 */
package com.yy.yycampro.home.main.ui.debug.ui

import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.impl.thunder.texture.processor.TextureGeometry
import tv.athena.klog.api.KLog
import unnamed.DebugContainerLayoutListener
import unnamed.DebugImageEvents
import unnamed.DebugImageProcessor
import unnamed.DebugWebViewListener
import unnamed.ImageInfo
import unnamed.LogUtil
import unnamed.OverlayImageController

/**
 * Overlay Control Fragment
 * 
 * Hosts a transparent container that contains OverlayControlView
 * instances for each image. Each image gets its own control view.
 * 
 * Supports both regular view images and WebView images.
 */
class OverlayControlFragment : Fragment() {
    
    val logTag = "OverlayControlFragment"
    
    lateinit var container: FrameLayout
    /**
     * Keyed by image id, so there is at most one control view per image; addControlView refuses a
     * second, and clearControlViews empties the map together with the container.
     */
    val controlViews = mutableMapOf<String, OverlayControlView>()
    
    var processor: DebugImageEvents? = null
    /** The bound processor when it can also take new images (the WebView layer is added to it). */
    val boundProcessor: DebugImageProcessor? get() = processor as? DebugImageProcessor
    
    /**
     * Gates bindProcessor: while false, images already held by the processor are not turned into
     * views there. onDestroyView resets it to false.
     */
    var ready = false
    /**
     * Id of the single highlighted control, or null after clearControlViews; selectControl keeps
     * only one view in the selected state.
     */
    var selectedControlId: String? = null
    
    val images = mutableListOf<ImageInfo>()

    // WebView support
    var webView: WebView? = null
    var drawingWebView = false
    /**
     * Image id whose control view is handed the WebView in addControlView; removeWebView also
     * removes this id from the processor.
     */
    var webViewImageId: String? = null
    /**
     * Bound to the main looper so the posted runnable runs on the UI thread, where views may be
     * read.
     */
    val handler = Handler(Looper.getMainLooper())
    val redrawRunnable = object : Runnable {
        override fun run() {
            try {
                // A null webView throws here; the catch below logs it, and the loop still
                // reschedules itself.
                webView!!.width
                webView!!.height
            } catch (e: Exception) {
                KLog.e(logTag, "Error drawing WebView", e)
            }
            // Reposts itself every 33 ms until removeWebView cancels it with removeCallbacks.
            handler.postDelayed(this, 33)
        }
    }

    /**
     * Inject a viewport meta tag matching the WebView's width in dp.
     */
    fun injectViewportMeta(view: WebView?) {
        if (view == null) {
            return
        }
        val width = view.width
        val height = view.height
        // Skips the injection before layout, when the size is still zero, because the dp width
        // would be meaningless.
        if (width > 0 && height > 0) {
            // Converts pixels to dp and truncates; for example, 1080 px at density 2.75 gives
            // 392.7, so the page gets width=392.
            val viewportWidth = (width / resources.displayMetrics.density).toInt()
            // The script creates the viewport meta tag if it is missing, and it replaces any
            // earlier style element with the same id, so repeated calls do not stack styles. It
            // then fires a resize event so the page lays out again at the new width.
            view.evaluateJavascript(
                ("\n                    (function() {\n                        var viewport = document.querySelector('meta[name=\"viewport\"]');\n                        if (!viewport) {\n                            viewport = document.createElement('meta');\n                            viewport.name = 'viewport';\n                            var head = document.getElementsByTagName('head')[0];\n                            if (head) {\n                                head.appendChild(viewport);\n                            }\n                        }\n                        // \u4f7f\u7528\u5b9e\u9645\u5bb9\u5668\u5bbd\u5ea6\uff0cinitial-scale=1.0 \u786e\u4fdd\u5185\u5bb9\u9002\u914d\n                        viewport.content = 'width="
                        + viewportWidth
                        + ", initial-scale=1.0, maximum-scale=5.0, minimum-scale=0.1, user-scalable=yes, viewport-fit=cover';\n                        \n                        // \u786e\u4fdd body \u548c html \u4f7f\u7528 100% \u5bbd\u5ea6\uff0c\u4f46\u4e0d\u9650\u5236\u9ad8\u5ea6\u548c\u6ea2\u51fa\n                        var styleId = 'webview-adaptive-style';\n                        var existingStyle = document.getElementById(styleId);\n                        if (existingStyle) {\n                            existingStyle.remove();\n                        }\n                        var style = document.createElement('style');\n                        style.id = styleId;\n                        // \u53ea\u8bbe\u7f6e\u5bbd\u5ea6\u548c\u8fb9\u8ddd\uff0c\u4e0d\u9650\u5236\u9ad8\u5ea6\u548c\u6ea2\u51fa\uff0c\u5141\u8bb8\u5b8c\u6574\u663e\u793a\u5185\u5bb9\n                        style.innerHTML = 'html, body { width: 100% !important; margin: 0 !important; padding: 0 !important; box-sizing: border-box !important; } * { box-sizing: border-box !important; }';\n                        var head = document.getElementsByTagName('head')[0];\n                        if (head) {\n                            head.appendChild(style);\n                        }\n                        \n                        // \u786e\u4fdd body \u4f7f\u7528 100% \u5bbd\u5ea6\uff0c\u4f46\u4e0d\u5f3a\u5236\u9ad8\u5ea6\n                        if (document.body) {\n                            document.body.style.width = '100%';\n                            // \u4e0d\u8bbe\u7f6e height: 100%\uff0c\u8ba9\u5185\u5bb9\u81ea\u7136\u9ad8\u5ea6\n                        }\n                        \n                        // \u5f3a\u5236\u91cd\u65b0\u8ba1\u7b97\u5e03\u5c40\n                        if (window.innerWidth) {\n                            window.dispatchEvent(new Event('resize'));\n                        }\n                    })();\n                ").trimIndent(),
                null
            )
            view.post { view.setInitialScale(100) }
            KLog.d(logTag, "Injected viewport meta tag for WebView size: ${width}x$height (viewportWidth=${viewportWidth}dp)")
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        KLog.i(logTag, "onCreateView")
        
        // Returning false from onTouchEvent means the container never consumes a touch itself.
        // Events that no child control takes fall through to the views underneath.
        this.container = object : FrameLayout(requireContext()) {
            // Let touches pass through; only child views handle them
            override fun onTouchEvent(event: MotionEvent): Boolean = false
        }
        // Fills the parent so that control coordinates computed from container width and height
        // line up with the preview beneath it.
        this.container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        this.container.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        this.container.isClickable = false
        this.container.isFocusable = false
        
        KLog.d(logTag, "onCreateView done")
        
        return this.container
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val self = this
        
        // Check container size when layout changes
        // This is also called when control layer becomes visible again
        container.viewTreeObserver.addOnGlobalLayoutListener(
            DebugContainerLayoutListener(self)
        )
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        removeWebView()
        clearControlViews()
        ready = false
        images.clear()
    }
    
    /**
     * Control layer visibility. All views stay alive - only visibility changes.
     */
    fun setControlsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        container.visibility = visibility
        // Also hides or shows the direct parent view, so a host wrapper follows the layer's
        // visibility; this is skipped when the parent is not a View.
        view?.parent?.let { parent ->
            if (parent is View) {
                parent.visibility = visibility
            }
        }
        LogUtil.logFlag("setControlsVisible: ", logTag, visible)
    }
    
    /**
     * Bind to DebugImageProcessor and observe image list.
     */
    fun bindProcessor(processor: DebugImageProcessor) {
        val self = this

        KLog.i(logTag, "bindProcessor")
        self.processor = processor
        
        // Only new-image callbacks that arrive through this listener create views after binding;
        // the block below catches up on images added before binding.
        processor.setListener(
            DebugWebViewListener(self)
        )
        
        // Create views for existing images
        if (ready) {
            val imageList = processor.getImages()
            for (info in imageList) {
                // Checked here as well as in addControlView, so rebinding does not log a duplicate
                // warning for every existing image.
                if (!controlViews.containsKey(info.id)) {
                    addControlView(info)
                }
            }
        }
    }
    
    /**
     * Add a control view for the given image.
     */
    fun addControlView(info: ImageInfo) {
        // Skip if already exists
        if (controlViews.containsKey(info.id)) {
            LogUtil.logWithValue("Control view already exists for image: ", info.id, logTag)
            return
        }
        
        // Get container dimensions
        val containerWidth = container.width
        val containerHeight = container.height
        
        // Before layout the size is zero, and every rect below would collapse. The image is
        // dropped here, not queued, so it needs a later call to get a view.
        if (containerWidth <= 0 || containerHeight <= 0) {
            // Container not laid out yet
            KLog.w(logTag, "Invalid container size: ${containerWidth}x${containerHeight}")
            return
        }
        
        // Calculate display rect based on current mode
        val handler = TextureFrameFacade.getInstance()
        val t = info.x
        val u = info.y
        val v = info.width
        val w = info.height
        
        // A result of 1 takes the screen-capture path; any other value uses the overlay image
        // processor's output size.
        val displayRect = if (handler.syncStartLiveTypeFromService(false) == 1) {
            // Screen capture mode: map image-space texture coords to canvas-space screen coords
            val canvasController = handler.ensureScreenRecordOverlayController()
            // Both canvas dimensions are read under the controller's lock, so the width and height
            // come from the same update.
            val (cW, cH) = synchronized(canvasController.lock) {
                Pair(canvasController.canvasWidth, canvasController.canvasHeight)
            }
            // The container size is already known to be positive, so the else branch is reached
            // only when the canvas size is zero or negative.
            if (containerWidth > 0 && containerHeight > 0 && cW > 0 && cH > 0) {
                val contentRect = TextureGeometry.CropHelper.centerFitRect(
                    containerWidth, containerHeight, cW, cH
                )
                // The texture y axis is flipped against screen y. For example, with contentRect
                // (0,0)-(800,1000), t=0.25, u=0.1, v=0.5 and w=0.2, the result is left 200, top
                // 700, right 600 and bottom 900.
                RectF(
                    contentRect.left + t * contentRect.width(),
                    contentRect.top + (1.0f - u - w) * contentRect.height(),
                    contentRect.left + t * contentRect.width() + v * contentRect.width(),
                    contentRect.top + (1.0f - u - w) * contentRect.height() + w * contentRect.height()
                )
            } else {
                TextureGeometry.CropHelper.displayRect(
                    t, u, v, w, containerWidth, containerHeight, cW, cH, grid = true
                )
            }
        } else {
            // Regular mode: map image-space texture coords to processor output
            val imageProcessor = handler.ensureOverlayImageProcessor()
            // Output width and height are read together under the processor's lock for a
            // consistent pair.
            val (outW, outH) = synchronized(imageProcessor.lock) {
                Pair(imageProcessor.outputWidth, imageProcessor.outputHeight)
            }
            TextureGeometry.CropHelper.displayRect(
                t, u, v, w, containerWidth, containerHeight, outW, outH, grid = false
            )
        }
        
        KLog.i(logTag, "addControlView: id=${info.id}, texture=($t, $u, $v, $w), screen=$displayRect")
        
        // Create control view
        val controlView = OverlayControlView(requireContext()).apply {
            imageId = info.id
            // The 100 px floor applies only to the layout size. A 40x300 display rect becomes a
            // 100x300 view, while aspectRatio below is still taken from 40/300.
            layoutParams = FrameLayout.LayoutParams(
                displayRect.width().toInt().coerceAtLeast(100),  // Min 100px
                displayRect.height().toInt().coerceAtLeast(100)   // Min 100px
            )
            x = displayRect.left
            y = displayRect.top
            
            // Calculate and set aspect ratio from display size
            if (displayRect.width() > 0 && displayRect.height() > 0) {
                aspectRatio = displayRect.width() / displayRect.height()
            }
            
            // Enable aspect ratio constraint by default (lock ratio)
            keepAspectRatio = true
            
            // If this is the webview image, set the webview reference
            val fragmentWebView = this@OverlayControlFragment.webView
            // The WebView is attached only when this image's id is the WebView image id and a
            // WebView currently exists.
            if (info.id == webViewImageId && fragmentWebView != null) {
                setWebView(fragmentWebView)
                KLog.d(this@OverlayControlFragment.logTag, "Set WebView reference for control view: ${info.id}")
            }
            
            // A tap selects the frame.
            setOnControlListener(object : OverlayControlView.OnControlListener {
                override fun onControlClicked(view: OverlayControlView) {
                    view.imageId?.let { selectControl(it) }
                }

                override fun onControlChanged(view: OverlayControlView) {
                    view.imageId?.let { selectControl(it) }
                }
            })
        }
        
        // The view goes into the map before selectControl runs, because selectControl looks the
        // view up by id to highlight it.
        controlViews[info.id] = controlView
        container.addView(controlView)
        
        // Auto-select this control
        selectControl(info.id)
    }
    
    /**
     * Clear all control views.
     */
    fun clearControlViews() {
        for (view in controlViews.values) {
            container.removeView(view)
        }
        controlViews.clear()
        // Reset here, so a later selectControl has no stale id whose view is already detached.
        selectedControlId = null
        
        KLog.i(logTag, "Cleared all control views")
    }
    
    /**
     * Select a control for interaction.
     */
    fun selectControl(id: String) {
        selectedControlId?.let { prevId ->
            controlViews[prevId]?.setControlSelected(false)
        }
        
        // The new id is stored even when no view exists for it; in that case nothing is
        // highlighted.
        selectedControlId = id
        
        controlViews[id]?.setControlSelected(true)
        
        KLog.d(logTag, "Selected image: $id")
    }
    
    /**
     * Binds the overlay image controller that the facade owns; it is the processor whose images
     * get control views.
     */
    fun bindOverlayController(controller: OverlayImageController) {
        bindProcessor(controller)
    }

    /**
     * Ties the WebView to the image that was just added for it: that image's control view gets
     * the WebView, and the redraw loop starts if it is not running yet.
     */
    fun showWebView(image: ImageInfo) {
        val view = webView ?: return
        webViewImageId = image.id
        controlViews[image.id]?.setWebView(view)
        if (!drawingWebView) {
            drawingWebView = true
            // Any loop the facade already posted is replaced, so only one redraw chain runs.
            handler.removeCallbacks(redrawRunnable)
            handler.post(redrawRunnable)
        }
        updateVisibility()
    }

    /** The WebView follows the control layer: shown while the layer is shown. */
    fun updateVisibility() {
        webView?.visibility = if (container.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    /** Called by the facade on its final release: drops the WebView and every control view. */
    fun release() {
        processor?.let { (it as? DebugImageProcessor)?.setListener(null) }
        if (this::container.isInitialized) {
            removeWebView()
            clearControlViews()
        }
        ready = false
        images.clear()
    }

    /**
     * Remove WebView object, stop drawing, and clean up.
     */
    fun removeWebView() {
        KLog.i(logTag, "removeWebView")
        // The redraw loop is stopped before the WebView is destroyed, so no pending post runs
        // against a destroyed view.
        drawingWebView = false
        handler.removeCallbacks(redrawRunnable)
        webView?.let { view ->
            container.removeView(view)
            // The view is removed from the container first, then destroyed and released, so the
            // container never holds a destroyed WebView.
            view.destroy()
            webView = null
        }
        webViewImageId?.let { id ->
            processor?.removeImage(id)
            webViewImageId = null
        }
    }

}
