package unnamed

import android.util.Base64

/** Base64 of a text's UTF-8 bytes, on one line; null gives "". */
object Base64Util {
    @JvmStatic
    fun encode(text: String?): String =
        if (text == null) "" else Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)
}
