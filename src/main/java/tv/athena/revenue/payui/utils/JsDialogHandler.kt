/*
 * Shows an AlertDialog described by JsDialogParams, showing or hiding the title, message and
 * buttons by which fields are present. The handler keeps at most one dialog open: showDialog
 * dismisses the previous one before it builds the next and stores the new one in currentDialog,
 * which the button handlers dismiss after calling the listener. The background is a top-to-bottom
 * gradient when both gradient colors are given, otherwise a rounded solid color that defaults to
 * white. Unparsable color strings are swallowed, and the layout's own styling stays.
 */
package tv.athena.revenue.payui.utils

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog

import tv.athena.revenue.payui.R
import tv.athena.revenue.payui.model.PayUIKitConfig
import tv.athena.revenue.payui.webview.JsDialogParams

class JsDialogHandler(private val config: PayUIKitConfig?) {

    /**
     * Last dialog shown. Each showDialog replaces it, and a button click or the next showDialog
     * dismisses it.
     */
    private var currentDialog: AlertDialog? = null

    /**
     * Each callback runs before the dialog is dismissed.
     */
    interface DialogListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    fun showDialog(context: Context, jsDialogParams: JsDialogParams, listener: DialogListener?) {
        // Without a config nothing is built, and any dialog already open stays open.
        if (config == null) {
            RLog.c("JsDialogHandler", "showDialog: ignore, config is null")
            return
        }

        // 如果之前有弹框，先关闭
        currentDialog?.dismiss()

        val builder = AlertDialog.Builder(context, R.style.Pay_Alert_Dialog_Style)
        
        // 获取 buttonStyle，默认为2（2个按钮）
        val buttonStyle = jsDialogParams.buttonStyle ?: 2
        
        // 根据 buttonStyle 选择不同的布局
        val layoutId = if (buttonStyle == 0) {
            // buttonStyle 0 picks the single-button layout. null defaults to 2, and any other
            // value, such as 1, uses the two-button layout.
            R.layout.pay_dialog_js_alert_single_button  // 居中模式，一个按钮
        } else {
            R.layout.pay_dialog_js_alert  // 默认模式，两个按钮
        }
        
        // The ContextThemeWrapper applies the configured theme, or Pay_UI_Style, to the content
        // view, separately from the dialog style given to the builder.
        val view = LayoutInflater.from(ContextThemeWrapper(context, ThemeUtil.getThemeStyle(config)))
            .inflate(layoutId, null, false)
        builder.setView(view)

        // 标题
        view.findViewById<TextView>(R.id.tv_title)?.let { tvTitle ->
            jsDialogParams.title?.let {
                // Reached only for a non-null title; an empty string still shows the view.
                tvTitle.text = it
                // 应用标题颜色
                jsDialogParams.titleColor?.let { color ->
                    try {
                        // parseColor throws IllegalArgumentException on a bad string, and the
                        // title keeps its layout color.
                        tvTitle.setTextColor(Color.parseColor(color))
                    } catch (e: Exception) {
                        // Ignore invalid color
                    }
                }
                tvTitle.visibility = View.VISIBLE
            } ?: run {
                // A null title hides the view so it takes no space.
                tvTitle.visibility = View.GONE
            }
        }

        // 确认文字
        view.findViewById<TextView>(R.id.tv_message)?.let { tvMessage ->
            jsDialogParams.message?.let {
                tvMessage.text = it
                // 应用正文颜色
                jsDialogParams.messageColor?.let { color ->
                    try {
                        // A bad messageColor is ignored the same way as the title color.
                        tvMessage.setTextColor(Color.parseColor(color))
                    } catch (e: Exception) {
                        // Ignore invalid color
                    }
                }
                tvMessage.visibility = View.VISIBLE
            } ?: run {
                tvMessage.visibility = View.GONE
            }
        }

        // 取消按钮
        val btnNegative = view.findViewById<Button>(R.id.btn_negative)
        // If the inflated layout has no btn_negative, negativeText is ignored.
        if (btnNegative != null) {
            if (jsDialogParams.negativeText != null) {
                btnNegative.text = jsDialogParams.negativeText
                btnNegative.visibility = View.VISIBLE
                // The listener runs first, and then the stored dialog is dismissed.
                btnNegative.setOnClickListener {
                    listener?.onNegativeClick()
                    currentDialog?.dismiss()
                }
            } else {
                btnNegative.visibility = View.GONE
            }
        }

        // 确认按钮
        view.findViewById<Button>(R.id.btn_positive)?.let { btnPositive ->
            jsDialogParams.positiveText?.let {
                btnPositive.text = it
                btnPositive.visibility = View.VISIBLE
                btnPositive.setOnClickListener {
                    listener?.onPositiveClick()
                    currentDialog?.dismiss()
                }
            } ?: run {
                // Without positiveText the confirm button is hidden. If negativeText is also null,
                // the dialog has no button, and only the next showDialog dismisses it from this
                // class.
                btnPositive.visibility = View.GONE
            }
        }

        // The dialog is created before styling because its window is needed, and it is shown only
        // at the end.
        val dialog = builder.create()
        
        // 设置圆角背景
        val startColor = jsDialogParams.backgroundStartColor
        val endColor = jsDialogParams.backgroundEndColor
        // The same raw 12f used by RoundedCornerDrawable, in pixels, not dp.
        val cornerRadius = 12f
        
        // 有渐变色时即视为已设置背景，颜色解析失败也不再回退到单色背景
        val bgSet = if (startColor != null && endColor != null) {
            // A transparent window lets the view's rounded corners show instead of the default
            // dialog frame.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            try {
                val gradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor))
                )
                // Eight values give an x/y radius pair for each corner, all 12f.
                gradientDrawable.cornerRadii = floatArrayOf(
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius
                )
                view.background = gradientDrawable
            } catch (e: Exception) {
                // Ignore invalid color
            }
            // This is true even when parsing fails, so a bad gradient color leaves neither a
            // gradient nor the solid fallback.
            true
        } else {
            false
        }
        
        if (!bgSet) {
            // 有单色背景或无背景，使用单个颜色 + 圆角
            var bgColor = jsDialogParams.backgroundColor
            if (bgColor == null) {
                // Also reached when only one gradient color is set, e.g. startColor non-null with
                // endColor null.
                bgColor = "#FFFFFF"
            }
            
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            try {
                // A bad backgroundColor string throws, and the layout's own background stays.
                view.background = RoundedCornerDrawable(Color.parseColor(bgColor))
            } catch (e: Exception) {
                // Ignore
            }
        }

        // Stored before show so the button handlers and the next call can dismiss it.
        currentDialog = dialog
        dialog.show()
    }
}
