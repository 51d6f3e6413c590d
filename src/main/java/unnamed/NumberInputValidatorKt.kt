/*
 * Parses a user-entered size. Null, non-numeric and non-positive input, and values above
 * BufferSizeConfig.getBufferSize(), each show a toast and return 0; otherwise the parsed number is
 * returned.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import com.yy.yycampro.home.R

fun parseBoundedInt(context: Context, value: String?): Int {
    if (value == null) {
        Toast.makeText(context, R.string.size_value_invalid, Toast.LENGTH_LONG).show()
        return 0
    }
    // Trimming drops every character at or below ' ', so " 42\n" parses as 42.
    val trimmed = value.trim { it <= ' ' }
    val parsed = try {
        trimmed.toInt()
    } catch (e: Exception) {
        Toast.makeText(context, R.string.size_value_invalid, Toast.LENGTH_LONG).show()
        return 0
    }
    if (parsed <= 0) {
        Toast.makeText(context, R.string.size_value_invalid, Toast.LENGTH_LONG).show()
        return 0
    }
    if (parsed > BufferSizeConfig.getBufferSize()) {
        Toast.makeText(context, R.string.size_value_exceeds_max, Toast.LENGTH_LONG).show()
        return 0
    }
    return parsed
}
