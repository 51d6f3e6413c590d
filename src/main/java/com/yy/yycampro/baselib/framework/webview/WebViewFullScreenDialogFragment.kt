/*
 * Hosts a WebViewFragment in a transparent-themed dialog that fills the window, or switches to
 * landscape when asked to and the tracked activity is fixed to portrait. getInstance puts the URL,
 * colour, animation, landscape flag and useStatusBar in the arguments, but sets onViewDestroyed
 * directly on the instance. onViewCreated reads the arguments and embeds the child page. onStart
 * follows it and uses mAnim and mAdaptLandscape to configure the window. Subclasses reuse the
 * argument keys and the open properties.
 */
package com.yy.yycampro.baselib.framework.webview

import com.yy.yycampro.baselib.R
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import unnamed.TaggedDialogFragment
import unnamed.DispatchFunction
import unnamed.InsetsApplier
import android.content.pm.ActivityInfo
import unnamed.ActivityTracker
import unnamed.TextUtils2
import unnamed.applyFullScreenWindow
import unnamed.setLandscape

/**
 * 全屏显示的 H5 弹窗。
 *
 * 默认全屏展示 H5 页面，内部持有 [WebViewFragment] 作为子 Fragment。
 *
 * @see WebViewHeightDialogFragment 指定高度版本
 * @see WebViewCenterDialogFragment 居中版本
 */
open class WebViewFullScreenDialogFragment : TaggedDialogFragment() {

    companion object {
        /** The full-screen window's animation and dim (DispatchFunction kind 27). */
        @JvmStatic
        fun adjustWindowParams(fragment: WebViewFullScreenDialogFragment, params: WindowManager.LayoutParams) {
            if (fragment.mAnim > 0) {
                params.windowAnimations = fragment.mAnim
            }
            // A dim amount of 0 leaves the screen behind the dialog undimmed.
            params.dimAmount = 0F
        }

        /** Pads the page for the system bars and the cutout (InsetsApplier mode 2). */
        @JvmStatic
        fun onApplyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val innerInsets = TextUtils2.getSystemBarsInsets(v, insets)
            val barInsets = insets.getInsets(innerInsets or WindowInsetsCompat.Type.displayCutout())
            v.setPadding(barInsets.left, barInsets.top, barInsets.right, barInsets.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            return insets
        }

        const val ARG_URL = "web_url"

        /**
         * 背景颜色
         */
        const val ARG_BACKGROUND_COLOR = "web_BackGroundColor"
        // 自定义过度动画，设置入场和出场动画
        const val ARG_ANIM = "web_anim"

        // 是否适配横竖屏
        const val ARG_ADAPT_LANDSCAPE = "adapt_landscape"

        // 是否使用状态栏
        const val ARG_USE_STATUS_BAR = "use_status_bar"

        /**
         * 创建一个全屏显示的 H5 弹窗。
         *
         * @param url             H5 页面 URL
         * @param backgroundColor 背景颜色
         * @param anim            入场/出场动画资源
         * @param useStatusBar    是否使用状态栏
         * @param adaptLandscape  是否适配横竖屏
         */
        fun getInstance(
            url: String,
            @ColorInt backgroundColor: Int = Color.TRANSPARENT,
            @StyleRes anim: Int = -1,
            useStatusBar: Boolean = true,
            adaptLandscape: Boolean = false,
            onViewDestroyed: (() -> Unit)? = null,
        ): WebViewFullScreenDialogFragment = WebViewFullScreenDialogFragment().apply {
            // onViewDestroyed is held only on this instance and not in the Bundle, so it is not
            // among the saved arguments.
            this.useStatusBar = useStatusBar
            this.onViewDestroyed = onViewDestroyed
            arguments = bundleOf(
                ARG_URL to url,
                ARG_BACKGROUND_COLOR to backgroundColor,
                ARG_ANIM to anim,
                ARG_ADAPT_LANDSCAPE to adaptLandscape,
                ARG_USE_STATUS_BAR to useStatusBar,
            )
        }

    }

    private var mUrl: String? = null

    @ColorInt
    private var mBackgroundColor: Int = Color.WHITE

    /**
     * Stays -1 until onViewCreated reads ARG_ANIM, and only values above 0 are applied as window
     * animations.
     */
    var mAnim: Int = -1

    var mAdaptLandscape: Boolean = false

    open var useStatusBar: Boolean = true

    open var onViewDestroyed: (() -> Unit)? = null

    override fun getTheme(): Int = R.style.DialogStyleTransparent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_base_web_view_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy, so it runs when the fragment itself is destroyed, not each
        // time its view is torn down.
        onViewDestroyed?.invoke()
    }

    override fun onStart() {
        super.onStart()
        val act = ActivityTracker.topActivity
        // The landscape branch skips applyFullScreenWindow, so the animation and dim settings
        // apply only in the other branch.
        if (mAdaptLandscape && act != null && act.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setLandscape()
        } else {
            applyFullScreenWindow { params -> DispatchFunction(this, 27).invoke(params) }
        }

        if (!useStatusBar) {
            // getInt yields 0 for a missing key, and 0 is also Color.TRANSPARENT. In either case
            // the bars become black, while a colour such as Color.WHITE is used as given.
            var color = arguments?.getInt(ARG_BACKGROUND_COLOR) ?: Color.WHITE
            if (color == 0) {
                color = Color.BLACK
            }
            dialog?.window?.statusBarColor = color
            dialog?.window?.navigationBarColor = color
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mUrl = arguments?.getString(ARG_URL).orEmpty()
        mBackgroundColor = arguments?.getInt(ARG_BACKGROUND_COLOR) ?: Color.WHITE
        mAdaptLandscape = arguments?.getBoolean(ARG_ADAPT_LANDSCAPE) ?: false
        useStatusBar = arguments?.getBoolean(ARG_USE_STATUS_BAR, useStatusBar) ?: useStatusBar
        // Padding is applied only in the mode where onStart also colours the status and navigation
        // bars.
        if (!useStatusBar) {
            // 根据系统栏和刘海区域设置内边距
            ViewCompat.setOnApplyWindowInsetsListener(view, InsetsApplier(2))
        }
        mAnim = arguments?.getInt(ARG_ANIM) ?: -1
        // mUrl was just set via orEmpty(), so it is non-null at the !!. The callback lets the page
        // dismiss this dialog without failing after state is saved.
        val fragment = WebViewFragment.getInstance(mUrl!!, mBackgroundColor, { dismissAllowingStateLoss() })
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fl_web_view_container, fragment)
            .commitAllowingStateLoss()
    }

}
