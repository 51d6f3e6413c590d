/*
 * Builds dotted element paths from the names held in a, which is inherited from zq4.
 */
package unnamed

import kotlinx.serialization.InternalSerializationApi

@InternalSerializationApi
abstract class JsonPathTracker() : zq4<String>() {
    final override fun zb4.S(index: Int): String {
        val name = getElementName(index)
        // Joins the element name onto the last entry of a, or onto an empty path; e.g. last "user"
        // and name "id" give "user.id".
        return joinPath(a.lastOrNull() ?: "", name)
    }

    open fun joinPath(path: String, element: String): String {
        return if (path.isEmpty()) {
            element
        } else "$path.$element"
    }

    open fun zb4.getElementName(index: Int): String {
        return e(index)
    }

    /**
     * An empty a gives "$"; otherwise entries are joined by dots after "$.", e.g. ["a", "b"] gives
     * "$.a.b".
     */
    fun getPath(): String {
        return if (a.isEmpty()) {
            "$"
        } else "$.${a.joinToString(".")}"
    }
}
