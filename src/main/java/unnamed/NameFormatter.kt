/*
 * Prepares names for statistics fields: a name is sent URL-encoded (UTF-8) so separators in it
 * cannot break the report, and a missing name is sent empty.
 */
package unnamed

import java.net.URLEncoder

object NameFormatter {
    @JvmStatic fun format(name: String?): String = if (name.isNullOrEmpty()) "" else URLEncoder.encode(name, "UTF-8")

    @JvmStatic fun formatName(name: String?): String = format(name)

    @JvmStatic fun addPair(map: MutableMap<String, String>, pair: Pair<String, String>) {
        map[pair.first] = pair.second
    }
}
