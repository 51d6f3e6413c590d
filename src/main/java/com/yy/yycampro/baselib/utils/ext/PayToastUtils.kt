/*
 * Toasts for payment results (PayToastUtils.showToast(msg, isLong)).
 */
package com.yy.yycampro.baselib.utils.ext

object PayToastUtils {
    @JvmStatic
    fun showToast(msg: String?, isLong: Boolean) = toast(msg.orEmpty(), isLong)
}
