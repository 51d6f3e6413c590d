/*
 * Short toasts from a string resource (b) or a text (c), shown through the app's toast helpers.
 */
package tv.athena.util.toast

import androidx.annotation.StringRes
import com.yy.yycampro.baselib.utils.ext.toast

object ToastUtil {
    fun b(@StringRes resId: Int) = toast(resId)

    fun c(msg: String) = toast(msg)
}
