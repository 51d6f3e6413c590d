/*
 * Time stamp of the feedback log archive names (Android_<uid>_<stamp>.zip), one formatter per
 * thread since SimpleDateFormat is not thread-safe.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Locale

object ZipNameDateFormat : ThreadLocal<SimpleDateFormat>() {
    override fun initialValue(): SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
}
