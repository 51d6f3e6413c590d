/*
 * Short result messages to the user, shown as toasts; the object form is what Java-style callers
 * use. An empty or null message shows nothing.
 */
package com.yy.yycampro.baselib.utils.ext

import androidx.annotation.StringRes
import tv.athena.klog.api.KLog

object MessageExt {
    @JvmStatic
    fun showMessage(errorMessage: String?, isSuccess: Boolean) {
        KLog.i("MessageExt", "showMessage success=$isSuccess msg=$errorMessage")
        toast(errorMessage.orEmpty())
    }

    @JvmStatic
    fun showMessage(@StringRes resId: Int) = toast(resId)
}

fun showMessage(errorMessage: String?, isSuccess: Boolean) = MessageExt.showMessage(errorMessage, isSuccess)

fun showMessageRes(@StringRes resId: Int) = MessageExt.showMessage(resId)
