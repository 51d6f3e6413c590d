/*
 * Tags each element by appending its name to the last entry of a_4, which gives nested paths such
 * as parent.child. Subclasses may change how names are read and joined.
 */
package unnamed

import kotlinx.serialization.InternalSerializationApi

/**
 * Tags each element with the dot-separated path of element names.
 */
@InternalSerializationApi
abstract class SerialNamePathBuilder : ar4<String>() {
    final override fun U(descriptor: zb4, index: Int): String {
        val currentName = elementName(descriptor, index)
        val previousName = a_4.lastOrNull() ?: ""
        return joinPath(previousName, currentName)
    }

    open fun joinPath(previousName: String, currentName: String): String {
        // Example: previous "user" and current "id" give "user.id"; with no previous entry the
        // name stands alone.
        return if (previousName.isEmpty()) currentName else "$previousName.$currentName"
    }

    open fun elementName(descriptor: zb4, index: Int): String {
        return descriptor.e(index)
    }
}
