/*
 * Top-level view, size, logging and null helpers the app imports by name. The view helpers are
 * DialogUtils' (show/hide, dp sizes, full-screen dialog, rounded panel background); clicks made
 * "single" go through ClickUtils' repeat-click filter.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.RectF
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.utils.ext.initDialogWindow
import com.yy.yycampro.baselib.utils.ext.setFullScreen
import android.view.View
import android.view.ViewGroup
import tv.athena.klog.api.KLog

fun View.show() = DialogUtils.show(this)

fun View.hide() = DialogUtils.hide(this)

fun Int.dpIntToPx(): Int = DialogUtils.dpIntToPx(this)

@JvmName("dpIntToPxOf")
fun dpIntToPx(dp: Int): Int = dp.dpIntToPx()

fun Int.dpToPx(): Float = this * Resources.getSystem().displayMetrics.density

@JvmName("dpToPxOf")
fun dpToPx(dp: Int): Float = dp.dpToPx()

fun Int.dpToPxInt(): Int = dpToPx().toInt()

@JvmName("dpToPxIntOf")
fun dpToPxInt(dp: Int): Int = dp.dpToPxInt()

fun Dialog.makeFullScreen() = with(DialogUtils) { this@makeFullScreen.makeFullScreen() }

@JvmName("makeFullScreenOf")
fun makeFullScreen(dialog: Dialog) = dialog.makeFullScreen()

fun ViewGroup.setRoundedBackground(color: Int, radius: Float) = DialogUtils.setRoundedBackground(this, color, radius)

@JvmName("setRoundedBackgroundOf")
fun setRoundedBackground(view: ViewGroup, color: Int, radius: Float) = DialogUtils.setRoundedBackground(view, color, radius)

/** The panel mask is darker while the beauty panel serves a live room. */
fun getMaskColor(adapter: BeautyResourceAdapter?, isLive: Boolean): Int =
    Color.parseColor(if (isLive) "#D8000000" else "#99000000")

/** [owner] is a Context or a View; anything else reads the string from the app context. */
fun getLocalizedString(resId: Int, owner: Any?): String =
    ((owner as? Context) ?: (owner as? View)?.context ?: AppContextHolder.appContext).getString(resId)

fun View.onClick(block: (View) -> Unit) = setOnClickListener { block(it) }

fun View.setSingleClickListener(block: (View) -> Any?) = ClickUtils.setClickListener(this, block)

fun View.withThrottle(block: (View) -> Any?) = ClickUtils.setClickListener(this, block)

fun View.fastClick(block: (View) -> Any?) = ClickUtils.setClickListener(this, block)

fun View.bindClick(listener: View.OnClickListener) = ClickUtils.setClickListener(this, listener)

fun View.bindClick(block: (View) -> Any?) = ClickUtils.setClickListener(this, block)

fun logInfo(tag: String, msg: String) = KLog.i(tag, msg)

fun logWarn(tag: String, msg: String) = KLog.w(tag, msg)

fun logWarn(prefix: String, value: Any?, tag: String) = KLog.w(tag, prefix + value)

fun logError(tag: String, msg: String) = KLog.e(tag, msg)

fun logError(prefix: String, value: Any?, tag: String) = KLog.e(tag, prefix + value)

/** Runs [block] only when both values are there. */
inline fun <A : Any, B : Any, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

/** The view's bounds in its window, for overlays drawn over the same window. */
fun View.getViewRect(): RectF {
    val location = IntArray(2)
    getLocationInWindow(location)
    return RectF(location[0].toFloat(), location[1].toFloat(), (location[0] + width).toFloat(), (location[1] + height).toFloat())
}

/** Centres the dialog window, sized to its content; block, when given, may set its size. */
fun DialogFragment.detectHostViewBoundsChanged(block: ((WindowManager.LayoutParams) -> Unit)?) = initDialogWindow(block)

/** The dialog window fills the whole screen (used for panels shown in landscape). */
fun DialogFragment.expandedFullScreen() = setFullScreen(null)

fun View.showIfNeeded() { if (visibility != View.VISIBLE) visibility = View.VISIBLE }

fun View.hideIfNeeded() { if (visibility != View.GONE) visibility = View.GONE }

fun androidx.fragment.app.Fragment.lifecycleCoroutineScope() = lifecycleScope
