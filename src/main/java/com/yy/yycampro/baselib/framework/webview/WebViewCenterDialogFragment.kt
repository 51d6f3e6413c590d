/*
 * Shows a web page in a dialog whose window size and corner rounding come from fragment arguments.
 * getInstance packs the URL, colour, radius and any width or height into a Bundle. onViewCreated
 * unpacks them into the fields and hosts a WebViewFragment in the layout's container. onStart runs
 * after onViewCreated, so it can read those fields when it shapes the window through
 * detectHostViewBoundsChanged and clips the root view to a rounded outline.
 */
package com.yy.yycampro.baselib.framework.webview

import com.yy.yycampro.baselib.R
import android.graphics.Color
import android.graphics.Outline
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import androidx.annotation.ColorInt
import unnamed.TaggedDialogFragment
import unnamed.DispatchFunction
import unnamed.detectHostViewBoundsChanged
import unnamed.dpToPx

/**
 * 居中显示的 H5 弹窗。
 *
 * 支持自定义宽高、背景色和圆角。
 *
 * @see WebViewHeightDialogFragment 指定高度版本
 * @see WebViewFullScreenDialogFragment 全屏版本
 */
class WebViewCenterDialogFragment : TaggedDialogFragment() {

    companion object {
        /** Sets the window size that the arguments gave (DispatchFunction kind 26). */
        @JvmStatic
        fun adjustWindowParams(fragment: WebViewCenterDialogFragment, params: WindowManager.LayoutParams) {
            fragment.mWidthPx?.let { params.width = it }
            // Each dimension is copied only if it was set: with widthPx = 600 and heightPx
            // = null, only params.width becomes 600.
            fragment.mHeightPx?.let { params.height = it }
        }

        private const val ARG_URL = "web_url"
        private const val ARG_BACKGROUND_COLOR = "web_bg_color"
        private const val ARG_WIDTH = "web_width"
        private const val ARG_HEIGHT = "web_height"
        private const val ARG_CORNER_RADIUS = "web_corner_radius"

        /**
         * 创建一个居中显示的 H5 弹窗。
         *
         * @param url             H5 页面 URL
         * @param widthPx        弹窗宽度（像素），为空时不修改窗口宽度
         * @param heightPx       弹窗高度（像素），为空时不修改窗口高度
         * @param backgroundColor 背景颜色
         * @param cornerRadius    圆角半径（dp），0 表示直角
         */
        fun getInstance(
            url: String,
            widthPx: Int? = null,
            heightPx: Int? = null,
            @ColorInt backgroundColor: Int = Color.TRANSPARENT,
            cornerRadius: Int = 0,
        ): WebViewCenterDialogFragment = WebViewCenterDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_URL, url)
                putInt(ARG_BACKGROUND_COLOR, backgroundColor)
                putInt(ARG_CORNER_RADIUS, cornerRadius)
                // Width and height are stored only when given, so a missing key, not a sentinel
                // value, marks a dimension to leave alone.
                widthPx?.let { putInt(ARG_WIDTH, it) }
                heightPx?.let { putInt(ARG_HEIGHT, it) }
            }
        }
    }

    private var mUrl: String = ""
    @ColorInt
    private var mBackgroundColor: Int = Color.TRANSPARENT
    private var mWidthPx: Int? = null
    private var mHeightPx: Int? = null
    private var mCornerRadius: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_base_web_view_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // 仅在指定了宽或高时修改窗口参数
        detectHostViewBoundsChanged(
            if (mWidthPx != null || mHeightPx != null) {
                { params: WindowManager.LayoutParams -> DispatchFunction(this, 26).invoke(params) }
            } else {
                // With neither dimension given, null is passed so the window size is not touched.
                null
            }
        )
        // A radius of 0 or less leaves the view unclipped. Otherwise all four corners are rounded,
        // measured against the view's width and height each time the outline is queried.
        if (mCornerRadius > 0) {
            view?.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(
                        0,
                        0,
                        view.width,
                        view.height,
                        dpToPx(mCornerRadius)
                    )
                }
            }
            // Without clipToOutline the outline would only shape shadows; with it, children,
            // including the web content, are cut to the rounded shape.
            view?.clipToOutline = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            mUrl = it.getString(ARG_URL).orEmpty()
            mBackgroundColor = it.getInt(ARG_BACKGROUND_COLOR, Color.TRANSPARENT)
            mCornerRadius = it.getInt(ARG_CORNER_RADIUS, 0)
            // containsKey keeps a missing size as null, while getInt alone would turn it into 0.
            if (it.containsKey(ARG_WIDTH)) mWidthPx = it.getInt(ARG_WIDTH)
            if (it.containsKey(ARG_HEIGHT)) mHeightPx = it.getInt(ARG_HEIGHT)
        }

        // The lambda lets the hosted page close this dialog. The state-loss variants here and in
        // the commit avoid an IllegalStateException once the host state has been saved.
        val webViewFragment = WebViewFragment.getInstance(mUrl, mBackgroundColor, { dismissAllowingStateLoss() })
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_web_view_container, webViewFragment)
            .commitAllowingStateLoss()
    }
}
