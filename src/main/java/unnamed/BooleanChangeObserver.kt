/*
 * Nullable Boolean delegate starting at null; afterChange asserts the new value, then the old one,
 * before throwing.
 */
package unnamed

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class BooleanChangeObserver : ObservableProperty<Boolean?>(null) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean?, newValue: Boolean?) {
        newValue!!
        oldValue!!
        // Any change ends in a NullPointerException.
        throw NullPointerException()
    }
}
