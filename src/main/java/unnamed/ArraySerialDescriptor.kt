/*
 * Wraps a serial descriptor and appends "Array" to its serial name, so "Foo" becomes "FooArray".
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

class ArraySerialDescriptor(original: SerialDescriptor) : bn2(original) {
    override val serialName: String = original.serialName + "Array"
}
