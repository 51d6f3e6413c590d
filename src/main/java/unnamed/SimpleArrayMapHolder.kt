/*
 * Keeps a private, shared empty SimpleArrayMap in its companion object.
 */
package unnamed

import androidx.collection.SimpleArrayMap

class SimpleArrayMapHolder {

    companion object {
        private var EMPTY: SimpleArrayMap<Any, Any> = SimpleArrayMap()
    }

}
