/*
 * The floating window shown over other apps while the screen is being recorded and the app is in
 * the background. It mirrors the workspace's chat and web widgets in its web view; the lifecycle
 * listener shows it on leaving the app and hides it on coming back, and a capture stop releases it.
 * Its mic button (iv_switch_floating) mutes the mic for a while for privacy, and gives it back.
 */
package com.yy.yycampro.home.main.screenrecord

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.LayoutFloatWindowBinding
import com.yy.yycampro.home.impl.thunder.IThunderApi
import java.util.concurrent.CompletableFuture
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.CompletionBridge
import unnamed.FloatWindowLifecycleListener
import unnamed.ToggleCompletionHandler

class FloatWindowManager private constructor(val context: Context) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    var floatRootView: View? = null
    var chatWidgetShown = false
    var timerText: TextView? = null
    var micButton: View? = null

    /** Clicks count only while the window shows. */
    val clickEnabled: Boolean
        get() = floatRootView?.visibility == View.VISIBLE
    /** An action the window runs before it takes clicks again; none is queued today. */
    var pendingAction: Runnable? = null
    /** The mic is muted for privacy from the mic button (the button's selected state). */
    var toggled = false
    val toggleGate = ToggleGate(this)

    /** Recording or connected, as the screen record service tells. */
    val isRecordingMode: Boolean
        get() = AxisCenter.ServiceLookup.getService(IScreenRecordService::class.java)
            ?.screenRecordState?.value.let { it == IScreenRecordService.STATE_RECORD_ING || it == IScreenRecordService.STATE_RECORD_CONNECTED }

    init {
        ActivityTracker.register(FloatWindowLifecycleListener(this))
    }

    @SuppressLint("InflateParams")
    fun createFloatWindow() {
        if (floatRootView != null) return
        if (!Settings.canDrawOverlays(context)) {
            KLog.w(TAG, "createFloatWindow: no overlay permission")
            return
        }
        val root = LayoutFloatWindowBinding.inflate(LayoutInflater.from(context), null, false).root
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP or Gravity.START }
        windowManager.addView(root, params)
        floatRootView = root
        micButton = root.findViewById<View>(R.id.iv_switch_floating)?.apply {
            isSelected = toggled
            setOnClickListener(ClickDispatcher(this@FloatWindowManager, 0))
        }
        synchronized(toggleGate.lock) { toggleGate.closed = false }
        KLog.i(TAG, "createFloatWindow")
    }

    /** Only the small window stays: the mirrored web page is folded away. */
    fun minimize() {
        floatRootView?.findViewById<View>(R.id.float_web)?.visibility = View.GONE
    }

    fun showChatWidget(item: ResourceItem.WidgetItem) {
        showWeb(item.url)
        chatWidgetShown = true
    }

    fun addWebWidget(item: ResourceItem.WidgetItem) {
        showWeb(item.url)
        floatRootView?.findViewById<TextView>(R.id.tv_url)?.text = item.url
    }

    /** float_web is the page's container (as the layout's binding has it); its web view is made once. */
    private fun showWeb(url: String?) {
        val container = floatRootView?.findViewById<ConstraintLayout>(R.id.float_web) ?: return
        container.visibility = View.VISIBLE
        val web = container.getChildAt(0) as? WebView ?: WebView(container.context).also { container.addView(it) }
        if (url != null) web.loadUrl(url)
    }

    /**
     * Mutes the mic for a while or gives it back, as the mic button asked (run on the main
     * thread); the gate is free again before the request's future ends.
     */
    fun toggle(api: IThunderApi, mute: Boolean, window: FloatWindowManager, request: ToggleGate.Request) {
        val code = api.setTemporaryMicMute(mute)
        if (code == 0 && !synchronized(toggleGate.lock) { toggleGate.closed }) {
            window.toggled = mute
            window.micButton?.isSelected = mute
        }
        synchronized(toggleGate.lock) { if (toggleGate.pending === request) toggleGate.pending = null }
        if (code == 0) {
            request.future.complete(Unit)
        } else {
            request.future.completeExceptionally(IllegalStateException("setTemporaryMicMute($mute) = $code"))
        }
    }

    /** Takes the window off the screen; done on the main thread, as the stop posts it. */
    fun releaseFloatWindow(): CompletableFuture<Unit> {
        // The capture's end gives the mic back (restoreMicState); the next window starts unmuted. A
        // toggle still in flight gives its temporary mute back once it ends (kind 4 logs its failure).
        synchronized(toggleGate.lock) { toggleGate.closed = true; toggleGate.pending }?.future
            ?.whenComplete(CompletionBridge(4, ToggleCompletionHandler(4)))
            ?.whenComplete { _, _ -> AxisCenter.ServiceLookup.getService(IThunderApi::class.java)?.restoreMicState() }
        toggled = false
        floatRootView?.let { runCatching { windowManager.removeView(it) } }
        floatRootView = null
        timerText = null
        micButton = null
        return CompletableFuture.completedFuture(Unit)
    }

    companion object {
        private const val TAG = "FloatWindowManager"

        @Volatile
        private var instance: FloatWindowManager? = null

        @JvmStatic
        fun getInstance(context: Context): FloatWindowManager =
            instance ?: synchronized(this) {
                instance ?: FloatWindowManager(context.applicationContext).also { instance = it }
            }
    }
}
