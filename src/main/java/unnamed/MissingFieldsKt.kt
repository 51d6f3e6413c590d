/*
 * Throws a MissingFieldException naming every required element whose bit is absent from seen.
 */
package unnamed

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.descriptors.SerialDescriptor

public fun throwMissingFields(seen: Int, required: Int, descriptor: SerialDescriptor) {
    val missedFields = arrayListOf<String>()
    // For example, seen 0b101 and required 0b111 give 0b010, so element 1 is reported.
    var flag = seen.inv() and required

    for (i in 0..31) {
        if (flag and 0x1 != 0) missedFields += descriptor.getElementName(i)
        flag = flag ushr 1
    }
    throw MissingFieldException(missedFields, descriptor.serialName)
}
