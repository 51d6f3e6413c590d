/*
 * String helpers that glue a label to a value (a throwable, two ints, a uri), KLog shortcuts for
 * two labelled values or a caught exception, the JS callback reply wrapped in quotes, a file
 * existence check and the inset type mask used for system-bar padding.
 */
package unnamed

import android.net.Uri
import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.yy.mobile.util.javascript.apiModule.IApiModule
import tv.athena.klog.api.KLog
import java.io.File

object TextUtils2 {
    @JvmStatic fun concatThrowable(prefix: String, t: Throwable?): String = prefix + t

    @JvmStatic fun concatException(prefix: String, e: Throwable?): String = prefix + e

    @JvmStatic fun appendThrowable(t: Throwable?, builder: StringBuilder): String = builder.append(t).toString()

    @JvmStatic fun appendException(e: Throwable?, builder: StringBuilder): String = builder.append(e).toString()

    @JvmStatic fun appendBooleanChar(builder: StringBuilder, value: Boolean, end: Char): String =
        builder.append(value).append(end).toString()

    /** (3, 1, "max=", ",min=") gives "max=3,min=1". */
    @JvmStatic fun concatIntPair(first: Int, second: Int, prefix: String, label: String): String =
        prefix + first + label + second

    @JvmStatic fun concatUri(uri: Uri?, prefix: String): String = prefix + uri

    @JvmStatic fun fileExists(path: String?): Boolean = path != null && File(path).exists()

    @JvmStatic fun fileExists(file: File?): Boolean = file != null && file.exists()

    /** Replies to the page with the text wrapped in [prefix] and [suffix] (quotes for a JS string). */
    @JvmStatic fun invokeCallbackConcat(prefix: String, text: String?, suffix: String, callback: IApiModule.JsCallback) =
        callback.invokeCallback(prefix + text + suffix)

    @JvmStatic fun logInfo(prefix: String, value: Any?, label: String, second: Any?, tag: String) =
        KLog.i(tag, "$prefix$value$label$second")

    @JvmStatic fun logConcat(prefix: String, value: Any?, label: String, second: Any?, tag: String) =
        KLog.i(tag, "$prefix$value$label$second")

    @JvmStatic fun logError(prefix: String, message: String?, tag: String) = KLog.e(tag, prefix + message)

    @JvmStatic fun logErrorWithMessage(e: Throwable, prefix: String, tag: String) = KLog.e(tag, prefix + e.message, e)

    /** Inset types for padding a view clear of the system bars. */
    @JvmStatic fun getSystemBarsInsets(view: View, insets: WindowInsetsCompat): Int = WindowInsetsCompat.Type.systemBars()
}
