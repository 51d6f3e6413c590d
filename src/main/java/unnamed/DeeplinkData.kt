/*
 * Wraps a deeplink's uri, action and ordered params, and compares two instances by all three
 * fields.
 */
package unnamed

import android.net.Uri

/**
 * A "data class" with a [uri] and params.
 */
internal class DeeplinkData(val uri: Uri, val action: String, val params: LinkedHashMap<String, String?>) {
    override fun equals(other: Any?): Boolean {
        return this === other || other is DeeplinkData && uri == other.uri
                && action == other.action && params == other.params
    }

    override fun hashCode(): Int {
        // Folds uri and action together through HashUtils.combine and then adds the params hash,
        // which covers the same three fields that equals compares.
        val partial = HashUtils.combine(uri.hashCode() * 31, 31, action)
        return params.hashCode() + partial
    }

    override fun toString(): String {
        return "DeeplinkData(action='$action', params=$params, uri=$uri)"
    }
}
