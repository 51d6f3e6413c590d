/*
 * Collects UShort values in a growable buffer, exposing the filled length as position and
 * returning a copy trimmed to that length as value.
 */
package unnamed

import kotlin.ExperimentalUnsignedTypes
import kotlin.PublishedApi
import kotlin.UShortArray
import kotlinx.serialization.ExperimentalSerializationApi

/** Primitive (ShortArray-backed) variant of [ArrayBuilder]. */
@ExperimentalSerializationApi
@ExperimentalUnsignedTypes
@PublishedApi
internal class UShortArrayBuilder : ArrayBuilder<UShortArray>() {

    var bufer = UShortArray(0)

    var _size = 0

    override var position: Int
        get() = _size
        set(value) {
            if (bufer.size < value) {
                // Growth is at least double: a buffer of 4 asked for position 5 becomes 8, and one
                // asked for 20 becomes 20.
                bufer = bufer.copyOf(maxOf(value, bufer.size * 2))
            }
        }

    override val value: UShortArray
        get() = bufer.copyOf(_size)

}
