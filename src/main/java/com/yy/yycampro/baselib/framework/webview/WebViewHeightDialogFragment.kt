/*
 * Extends the full-screen web dialog with a bottom-anchored window that has a configurable dim,
 * dismissal by tapping outside and rounded top corners. It also sets the container height in dp,
 * as a percent of the screen, or as match-parent. getInstance stores every option in the
 * arguments. onViewCreated runs the parent's setup, reads the options, posts the first height
 * change and installs its own insets listener. onStart runs the parent's window setup and then
 * calls applyBottomWindow. setHeight can change the height later, and every height change goes
 * through applyHeightIfAttached so it only reaches an attached view.
 */
package com.yy.yycampro.baselib.framework.webview

import com.yy.yycampro.baselib.R
import android.graphics.Color
import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import unnamed.TextUtils2
import unnamed.DispatchFunction
import unnamed.InsetsApplier
import unnamed.applyBottomWindow
import unnamed.dpToPx
import unnamed.dpToPxInt

/**
 * 带高度指定的 H5 弹窗，支持多种高度模式：
 * - [HEIGHT_TYPE_DP]：固定 dp 高度
 * - [HEIGHT_TYPE_PERCENT]：屏幕百分比（1-100）
 * - [HEIGHT_TYPE_MATCH_PARENT]：全屏高度（默认）
 *
 * 继承 [WebViewFullScreenDialogFragment]，复用底层 H5 容器和动作回调能力，
 * 仅在窗口尺寸与初始展示行为上进行差异化处理。
 *
 * @see WebViewFullScreenDialogFragment 全屏版本
 * @see WebViewCenterDialogFragment 居中版本
 */
class WebViewHeightDialogFragment : WebViewFullScreenDialogFragment() {

    companion object {
        /** The bottom window's animation and dim (DispatchFunction kind 28). */
        @JvmStatic
        fun adjustWindowParams(fragment: WebViewHeightDialogFragment, params: WindowManager.LayoutParams) {
            if (fragment.mAnim > 0) {
                params.windowAnimations = fragment.mAnim
            }
            val dimAmount = fragment.mDimAmount
            // Any value from 0 up is used as given, so 0.3 becomes 0.3f. The default -1.0, or any
            // other negative, falls back to 0.6f.
            if (dimAmount >= 0) {
                params.dimAmount = dimAmount.toFloat()
            } else {
                params.dimAmount = 0.6f
            }
        }

        /** Pads the page for the system bars, the cutout and the keyboard (InsetsApplier mode 3). */
        @JvmStatic
        fun onApplyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val innerInsets = TextUtils2.getSystemBarsInsets(v, insets)
            val combined = insets.getInsets(innerInsets or WindowInsetsCompat.Type.displayCutout())
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            // Bottom padding takes the larger of the keyboard and bar insets. With a 900 px
            // keyboard and a 120 px navigation bar it is 900, and it drops to 120 once the
            // keyboard hides.
            v.setPadding(
                combined.left,
                combined.top,
                combined.right,
                maxOf(imeInsets.bottom, combined.bottom),
            )
            return insets
        }

        const val HEIGHT_TYPE_DP = 0
        const val HEIGHT_TYPE_PERCENT = 1
        const val HEIGHT_TYPE_MATCH_PARENT = 2

        private const val ARG_HEIGHT = "web_height"
        private const val ARG_HEIGHT_TYPE = "web_height_type"
        private const val ARG_DIM_AMOUNT = "web_dim_amount"
        private const val ARG_CORNER_RADIUS = "web_corner_radius"
        private const val ARG_AUTO_DISMISS = "web_auto_dismiss"

        /**
         * 创建一个可指定高度的 H5 弹窗。
         *
         * @param url             H5 页面 URL
         * @param height          高度值，含义由 [heightType] 决定
         * @param heightType      高度模式：[HEIGHT_TYPE_DP]/[HEIGHT_TYPE_PERCENT]/[HEIGHT_TYPE_MATCH_PARENT]
         * @param backgroundColor 背景颜色
         * @param anim            入场/出场动画
         * @param dimAmount       背景遮罩透明度（0-1），-1 则使用默认值
         * @param cornerRadius    顶部圆角（dp），0 表示直角
         * @param autoDismiss     是否允许点击外部关闭
         * @param useStatusBar    是否使用状态栏
         */
        fun getInstance(
            url: String,
            height: Int = -1,
            heightType: Int = HEIGHT_TYPE_MATCH_PARENT,
            @ColorInt backgroundColor: Int = Color.TRANSPARENT,
            @StyleRes anim: Int = -1,
            dimAmount: Double = -1.0,
            cornerRadius: Int = 0,
            autoDismiss: Boolean = true,
            useStatusBar: Boolean = true,
            onViewDestroyed: (() -> Unit)? = null,
        ): WebViewHeightDialogFragment = WebViewHeightDialogFragment().apply {
            this.useStatusBar = useStatusBar
            this.onViewDestroyed = onViewDestroyed
            // ARG_ADAPT_LANDSCAPE is not stored, so the parent's onStart reads false and always
            // takes its applyFullScreenWindow branch before applyBottomWindow runs here.
            arguments = bundleOf(
                ARG_URL to url,
                ARG_HEIGHT to height,
                ARG_HEIGHT_TYPE to heightType,
                ARG_BACKGROUND_COLOR to backgroundColor,
                ARG_ANIM to anim,
                ARG_DIM_AMOUNT to dimAmount,
                ARG_CORNER_RADIUS to cornerRadius,
                ARG_AUTO_DISMISS to autoDismiss,
            )
        }
    }

    // 外部指定的高度值，含义由 mHeightType 决定
    private var mHeight: Int = -1

    // 高度类型：HEIGHT_TYPE_DP / HEIGHT_TYPE_PERCENT / HEIGHT_TYPE_MATCH_PARENT
    private var mHeightType: Int = HEIGHT_TYPE_MATCH_PARENT

    // 背景透明度 (0-1)，-1 表示使用默认值
    private var mDimAmount: Double = -1.0

    // 顶部圆角半径 (dp)，<=0 表示使用系统默认直角
    private var mCornerRadius: Int = -1

    // 是否支持点击背景关闭弹窗
    private var autoDismiss = true

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // 应用入场动画和背景遮罩
        applyBottomWindow { params -> DispatchFunction(this, 28).invoke(params) }
        // With autoDismiss false, taps outside the dialog do not cancel it.
        dialog?.setCanceledOnTouchOutside(autoDismiss)

        if (mCornerRadius > 0) {
            view?.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    val radius = mCornerRadius
                    val width = view.width
                    // If dpToPxInt(12) is 36, the rounded rectangle ends 36 px below the view, so
                    // its lower corners fall outside and are clipped away.
                    val offset = dpToPxInt(radius)
                    // 仅裁剪顶部圆角，高度向下多延伸以隐藏底部圆角
                    outline.setRoundRect(0, 0, width, view.height + offset, dpToPx(radius))
                }
            }
            view?.clipToOutline = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ?: fallbacks apply only when arguments is null. A missing key instead yields
        // getInt's 0, getDouble's 0.0 or getBoolean's false.
        mHeight = arguments?.getInt(ARG_HEIGHT) ?: -1
        mHeightType = arguments?.getInt(ARG_HEIGHT_TYPE) ?: HEIGHT_TYPE_MATCH_PARENT
        mDimAmount = arguments?.getDouble(ARG_DIM_AMOUNT) ?: -1.0
        mCornerRadius = arguments?.getInt(ARG_CORNER_RADIUS) ?: -1
        autoDismiss = arguments?.getBoolean(ARG_AUTO_DISMISS) ?: true
        // 待视图就绪后再应用初始高度
        view.post {
            applyHeightIfAttached()
        }

        // 系统栏 + IME 键盘适配
        // This listener replaces the parent's listener on the same view, so padding here applies
        // whether or not useStatusBar is false.
        ViewCompat.setOnApplyWindowInsetsListener(view, InsetsApplier(3))
    }

    private fun applyHeightIfAttached() {
        view?.let {
            // These checks skip the update when the fragment was removed or its view detached
            // before the posted block ran.
            if (isAdded && ViewCompat.isAttachedToWindow(it)) {
                setWebViewHeight(it)
            }
        }
    }

    /**
     * 根据高度模式设置 WebView 容器高度。
     */
    private fun setWebViewHeight(rootView: View) {
        // Returns without change if the layout lacks fl_web_view_layout or the container has no
        // layout params.
        val webViewContainer = rootView.findViewById<ViewGroup>(R.id.fl_web_view_layout) ?: return
        val layoutParams = webViewContainer.layoutParams ?: return

        val displayMetrics = rootView.resources.displayMetrics

        when (mHeightType) {
            HEIGHT_TYPE_DP -> {
                if (mHeight > 0) {
                    // Converts dp to px by screen density, so 300 at density 3.0 gives 900 px. A
                    // height of 0 or less keeps the current height.
                    layoutParams.height = (mHeight * displayMetrics.density).toInt()
                }
            }

            HEIGHT_TYPE_PERCENT -> {
                // Accepts only 1 to 100. At 60 on a 2000 px screen the height is 2000 * 60 / 100 =
                // 1200 px, and integer division truncates any remainder.
                if (mHeight in 1..<101) {
                    layoutParams.height = displayMetrics.heightPixels * mHeight / 100
                }
            }

            HEIGHT_TYPE_MATCH_PARENT -> {
                // mHeight is ignored here. A type that matches no branch leaves the height as it
                // was.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        // Reassigning the params is what requests a new layout; changing the height field alone
        // would not.
        webViewContainer.layoutParams = layoutParams
    }

    /**
     * 供外部在已 show() 的场景下供动态更新高度使用。
     * 内部 post{} 使 view layout 就绪后再应用。
     */
    fun setHeight(height: Int, heightType: Int) {
        // While view is null nothing is posted. Once the dialog is shown, the post defers the
        // change until pending layout work has run.
        mHeight = height
        mHeightType = heightType
        view?.post {
            applyHeightIfAttached()
        }
    }
}
