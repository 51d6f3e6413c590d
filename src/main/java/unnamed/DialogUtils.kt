/*
 * Groups dialog and view helpers. They cover window setup for
 * full-screen and centred dialogs, dp-to-pixel conversion from the app's display metrics, show and
 * hide, RTL detection, a coloured background with two rounded corners, and a mask colour chosen by
 * dark mode. The helpers do not depend on one another, except that both conversions read
 * getDisplayMetrics.
 */
package unnamed

import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import tv.athena.live.beauty.ui.bridge.commonSingleService
import java.util.Locale
import tv.athena.live.beauty.R

/**
 * @Description Dialog 相关的工具类
 *
 */
object DialogUtils {

    fun Dialog.makeFullScreen() {
        this.setCanceledOnTouchOutside(true)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = this.window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        lp?.dimAmount = 0.6f
        lp?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        // The attributes object is changed and then assigned back, because the window applies
        // LayoutParams changes only when they are set through its attributes.
        this.window?.attributes = lp
        this.window?.run {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The layout flags let dialog content draw under the status bar, and the bar colour is
            // made transparent so that content shows through it.
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            statusBarColor = Color.TRANSPARENT
        }
    }

    internal fun getDisplayMetrics(): DisplayMetrics {
        commonSingleService()
        // When no app resources are available, a new DisplayMetrics is used; its density is 0, so
        // dpToPx and dpIntToPx then return 0.
        return ResourceUtils.getAppContext()?.resources?.displayMetrics ?: DisplayMetrics()
    }

    @JvmStatic
    fun dpToPx(value: Float): Int {
        val displayMetrics = getDisplayMetrics()
        // The result is truncated toward zero: 1.5 dp at density 2.75 gives 4.125, which is
        // returned as 4.
        return (value * displayMetrics.density).toInt()
    }

    @JvmStatic
    fun dpIntToPx(value: Int): Int {
        val displayMetrics = getDisplayMetrics()
        return (value * displayMetrics.density).toInt()
    }

    fun dpInt(value: Int) = dpIntToPx(value)

    @get:JvmName("displayMetrics")
    val displayMetrics: DisplayMetrics
        get() = getDisplayMetrics()

    internal fun getMaskColor(resourceAdapter: BeautyResourceAdapter?, isDarkMode: Boolean): Int {
        return if (isDarkMode) {
            // Dark mode uses a more opaque black mask, with alpha 0xD8, against alpha 0x99 in
            // light mode.
            Color.parseColor("#D8000000")
        } else {
            Color.parseColor("#99000000")
        }
    }

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    internal fun inflateLayout(group: ViewGroup): View {
       // The group is passed as parent so that the layout gets its layout params, but with attach
       // false; the caller must add the returned view itself.
       return LayoutInflater.from(group.context).inflate(R.layout.yyprotocol_layout_base_bottom_dialog, group, false)
    }

    fun isRtl(): Boolean {
        // If reading applicationInfo throws, an empty ApplicationInfo with no flags is used, so
        // RTL support reads as false and isRtl returns false.
        val ai: ApplicationInfo = try {
            BeautyModes.getContext().applicationInfo
        } catch (e: Exception) {
            BeautyLog.logError("Injects", "applicationInfo error", e)
            ApplicationInfo()
        }
        // Both the manifest RTL support flag and a right-to-left default locale are needed; either
        // one alone gives false.
        val hasRtlSupport: Boolean = (ai.flags and ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL
        val isRtlLocale: Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        return hasRtlSupport && isRtlLocale
    }

    internal fun setRoundedBackground(
        group: ViewGroup,
        color: Int,
        rounded: Float
    ) {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        // The radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left. In
        // RTL the top-left and bottom-left corners are rounded; otherwise the two top corners are.
        drawable.cornerRadii = if (commonSingleService().isRightToLeft()) {
            floatArrayOf(rounded, rounded,
                    0f, 0f, 0f, 0f,
                    rounded, rounded)
        } else {
            floatArrayOf(rounded, rounded,
                    rounded, rounded,
                    0f, 0f, 0f, 0f)
        }
        group.background = drawable
    }

    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    internal fun setupCenteredDialog(dialog: Dialog) {
        val window = dialog.window
        if (window != null) {
            // A transparent window background lets the layout's own shape show through, while the
            // width fills the screen and the height follows the content.
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setGravity(Gravity.CENTER) // 弹窗居中

            val layoutParams = window.attributes
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
    }
}
