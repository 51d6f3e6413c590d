/*
 * Shows content on a secondary display through an Android Presentation. On creation it removes the
 * window title and sets a full-size black RelativeLayout as the content. That layout holds a
 * single SharedContextTextureView, centred at wrap-content size.
 */
package com.yy.yycampro.home.main.ui.startway.hdmi

import android.app.Presentation
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import tv.athena.klog.api.KLog

class OtherScreenPresentation(outerContext: Context, display: Display) : Presentation(outerContext, display) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KLog.i(TAG, "onCreate")
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val outPoint = DisplayMetrics()
        display.getRealMetrics(outPoint)
        // This is the Presentation's own context, tied to the target display, so views built with
        // it take that display's resources and metrics.
        val context = context
        val layout = RelativeLayout(context)
        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layout.layoutParams = layoutParams
        layout.setBackgroundColor(Color.BLACK)
        val hdmiGLSurfaceView = SharedContextTextureView(context, null)
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // -1 is RelativeLayout.TRUE, which switches the centring rule on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
        hdmiGLSurfaceView.layoutParams = params
        layout.addView(hdmiGLSurfaceView)
        setContentView(layout)
    }

    companion object {
        private const val TAG = "OtherScreenPresentation"
    }
}
