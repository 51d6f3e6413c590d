/*
 * Interprets one possibly null heap value from a memory dump as a boolean, int, long, object
 * reference or Java string, returning null when the held kind does not match. References are
 * resolved through the graph. asStringValue also reads a String instance's count, value and offset
 * fields and decodes its backing char or byte array.
 */
package unnamed

import java.nio.charset.Charset

import kshark.HeapObject

/**
 * Reads the value held by a [HeapValueHolder], resolving references through the [HeapGraph].
 */
class HeapValueReader(private val graph: HeapGraph, private val value: HeapValueHolder?) {

    fun asBoolean(): Boolean? = when (value) {
        is HeapValueHolder.BooleanHolder -> value.value
        else -> null
    }

    fun asInt(): Int? = when (value) {
        is HeapValueHolder.IntHolder -> value.value
        else -> null
    }

    fun asLong(): Long? = when (value) {
        is HeapValueHolder.LongHolder -> value.value
        else -> null
    }

    /**
     * A null reference returns null without consulting the graph.
     */
    fun asObject(): HeapObject? = when (value) {
        is HeapValueHolder.ReferenceHolder -> if (!value.isNull) graph.findObjectById(value.value) else null
        else -> null
    }

    /**
     * Returns the raw id even for a null reference.
     */
    fun asObjectId(): Long? = when (value) {
        is HeapValueHolder.ReferenceHolder -> value.value
        else -> null
    }

    fun isNonNullReference(): Boolean =
        value is HeapValueHolder.ReferenceHolder && !value.isNull

    fun isNullReference(): Boolean =
        value is HeapValueHolder.ReferenceHolder && value.isNull

    /**
     * If the underlying value is a reference to a string then this method and return that string.
     * Otherwise it will return null.
     */
    fun asStringValue(): String? {
        if (value is HeapValueHolder.ReferenceHolder && !value.isNull) {
            // A missing object or a non-instance gives null, and the method then falls through to
            // return null.
            val stringInstance = graph.findObjectByIdOrNull(value.value)?.asInstance

            // Only instances whose class name is exactly java.lang.String are decoded.
            if (stringInstance != null && stringInstance.instanceClassName == "java.lang.String") {

                val countField = stringInstance.readField("java.lang.String", "count")
                // Without a count field the backing array is still read; only a count of 0 means "".
                val count = countField?.value?.asInt()

                if (count == null || count != 0) {

                    // The value field and its array object are required here, so a String instance
                    // without them throws.
                    val valueField = stringInstance.readField("java.lang.String", "value")!!
                    val charArrayStringField = valueField.value.asObject()!!

                    // The array's dump record type decides which decoding branch below runs.
                    val charArray = charArrayStringField.readRecord()
                    return when (charArray) {
                        is DumpRecord.HeapRecord.HeapObjectRecord.PrimitiveArrayDumpRecord.CharArrayDumpRecord -> {
                            val offsetField = stringInstance.readField("java.lang.String", "offset")
                            val offset = offsetField?.value?.asInt()

                            // Keep only the string's range of the backing array, capped at its end.
                            val adjustededArray = if (offset != null && count != null) {
                                // For example, offset 2 and count 5 on a 6-char array give end 7,
                                // which is capped to 6, so characters 2 through 5 are kept.
                                val endExclusive = offset + count
                                charArray.values.copyOfRange(
                                    offset,
                                    if (endExclusive > charArray.values.size) {
                                        charArray.values.size
                                    } else {
                                        offset + count
                                    }
                                )
                            } else {
                                // Without an offset or count the whole array is used.
                                charArray.values
                            }

                            String(adjustededArray)
                        }
                        is DumpRecord.HeapRecord.HeapObjectRecord.PrimitiveArrayDumpRecord.ByteArrayDumpRecord -> {
                            // Byte-backed strings are decoded as UTF-8 in full; count and offset
                            // are not applied to them.
                            String(charArray.values, Charset.forName("UTF-8"))
                        }
                        else -> throw UnsupportedOperationException(
                            "'value' field ${valueField.value} was expected to be either a char or " + "byte array in string instance with id ${stringInstance.objectId}"
                        )
                    }
                } else {
                    return ""
                }
            }
        }
        // Reached for null or non-reference values and for objects that are not java.lang.String.
        return null
    }
}
