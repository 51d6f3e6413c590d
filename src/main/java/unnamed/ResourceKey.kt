/*
 * Describes a resource download. isComplete ignores ready and timestamp.
 */
package unnamed

import android.text.TextUtils

class ResourceKey {
    var ready: Boolean = false
    var localPath: String? = null
    var url: String? = null
    var timestamp: Long = 0
    fun isComplete(): Boolean {
        // True only when both localPath and url are non-null and non-empty.
        return !TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(url)
    }
}
