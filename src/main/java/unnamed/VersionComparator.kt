/*
 * Formats the app version for logs as "name(code)".
 */
package unnamed

import android.content.Context

object VersionComparator {
    @JvmStatic
    fun format(versionName: String, context: Context): String =
        versionName + "(" + VersionUtils.getVersionCode(context) + ")"
}
