/*
 * Observable delegate that starts at null. Its change hook casts the old and new values to Number,
 * converts both to Long, and then throws NullPointerException.
 */
package unnamed

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LongObservableProperty protected constructor() : ObservableProperty<Any?>(null) {

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        (newValue as Number).toLong()
        (oldValue as Number).toLong()
        throw NullPointerException()
    }
}
