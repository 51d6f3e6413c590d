/*
 * Helpers for copying text to the clipboard and showing toasts. Both toast overloads return early
 * on an empty message. Otherwise they launch the Toast in CoroutineScopes.mainScope instead of
 * showing it inline, and always build it with the application context.
 */
package com.yy.yycampro.baselib.utils.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import kotlinx.coroutines.launch
import unnamed.ActivityTracker
import unnamed.AppContextHolder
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
