/*
 * Toasts for Java-style callers (ToastUtils.showToast(msg, isLong)).
 */
package com.yy.yycampro.baselib.utils.ext

object ToastUtils {
    @JvmStatic
    fun showToast(msg: String?, isLong: Boolean) = toast(msg.orEmpty(), isLong)
}
