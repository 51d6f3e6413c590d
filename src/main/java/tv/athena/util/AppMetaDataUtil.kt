/*
 * Reads the app's metadata; a(context) answers the market channel, the same one the app reads
 * through AppMetadataUtil.
 */
package tv.athena.util

import android.content.Context
import unnamed.AppMetadataUtil

object AppMetaDataUtil {
    fun a(context: Context): String = AppMetadataUtil.marketChannel
}
