/*
 * Helpers for copying text to the clipboard, showing toasts and setting up dialog windows. Both toast overloads return early
 * on an empty message. Otherwise they launch the Toast in CoroutineScopes.mainScope instead of
 * showing it inline, and always build it with the application context.
 */
package com.yy.yycampro.baselib.utils.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.launch
import unnamed.ActivityTracker
import unnamed.AppContextHolder
import unnamed.CommonPrefs
import unnamed.CoroutineScopes

inline fun Context.copyToClipboard(text: String, toastMsg: String?) {
    val clipboard: ClipboardManager =
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("label", text)
    clipboard.setPrimaryClip(clip)
    // A null or empty toastMsg copies the text silently.
    if (!toastMsg.isNullOrEmpty()) {
        toast(toastMsg)
    }
}

fun toast(msg: String, isLong: Boolean = false) {
    if (msg.isEmpty()) return
    CoroutineScopes.mainScope.launch {
        Toast.makeText(
            AppContextHolder.appContext,
            msg,
            if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        ).show()
    }
}

fun toast(@StringRes resId: Int) {
    // The text is resolved through the current activity context when one is tracked, falling back
    // to the application context. Either way, the toast itself uses the application context.
    val context = ActivityTracker.currentContext
    val msg = if (context == null) {
        AppContextHolder.appContext.getString(resId)
    } else {
        context.getString(resId)
    }
    if (msg.isEmpty()) return
    CoroutineScopes.mainScope.launch {
        Toast.makeText(
            AppContextHolder.appContext,
            msg,
            Toast.LENGTH_SHORT
        ).show()
    }
}

/** Shows a toast for the text; a long toast when isLong is set. */
fun showToast(msg: String, isLong: Boolean) = toast(msg, isLong)

@JvmName("showToastOf")
fun String.showToast(isLong: Boolean) = toast(this, isLong)

@JvmName("toastOf")
fun String.toast(isLong: Boolean) = toast(this, isLong)

fun showToast(@StringRes resId: Int) = toast(resId)

fun showToastRes(@StringRes resId: Int) = toast(resId)

fun toast2(msg: String, isLong: Boolean) = toast(msg, isLong)

fun toastRes(@StringRes resId: Int) = toast(resId)

/** Tip text shown as a toast. */
fun String.showTips(isLong: Boolean) = toast(this, isLong)

fun dpToPx(dp: Int): Int = (dp * AppContextHolder.appContext.resources.displayMetrics.density + 0.5f).toInt()

/** Stores a boolean environment flag in the common preferences. */
fun setEnvFlag(key: String, value: Boolean) {
    CommonPrefs.getInstance()?.putBoolean(key, value)
}

/** Gives the dialog window a transparent background and lets block change its attributes. */
fun DialogFragment.setupDialogWindow(block: (WindowManager.LayoutParams.() -> Unit)?) {
    val window = dialog?.window ?: return
    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    val lp = window.attributes
    block?.invoke(lp)
    window.attributes = lp
}

/** Centred dialog sized to its content. */
fun DialogFragment.initDialogWindow(block: (WindowManager.LayoutParams.() -> Unit)?) = setupDialogWindow {
    gravity = Gravity.CENTER
    width = WindowManager.LayoutParams.WRAP_CONTENT
    height = WindowManager.LayoutParams.WRAP_CONTENT
    block?.invoke(this)
}

/** Dialog that covers the whole screen. */
fun DialogFragment.setFullScreen(block: (WindowManager.LayoutParams.() -> Unit)?) = setupDialogWindow {
    width = WindowManager.LayoutParams.MATCH_PARENT
    height = WindowManager.LayoutParams.MATCH_PARENT
    block?.invoke(this)
}
