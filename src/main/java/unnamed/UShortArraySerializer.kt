/*
 * Serializer for UShortArray that writes each element as a signed Short and reads each element
 * back as a UShort.
 */
package unnamed

import kotlin.ExperimentalUnsignedTypes
import kotlin.PublishedApi
import kotlin.UShort
import kotlin.UShortArray

import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalUnsignedTypes
@ExperimentalSerializationApi
@PublishedApi
internal object UShortArraySerializer : vo3<UShort, UShortArray, UShortArrayBuilder>(g05), zi2<UShortArray> {
    override fun UShortArray.i(): Int = size
    override fun k(decoder: wf0, index: Int, builder: UShortArrayBuilder) {
        // Each decoded element is converted with toUShort and stored at position b, which then
        // advances.
        val value = decoder.e(b, index).p().toUShort()
        builder.b()
        builder.a[builder.b++] = value
    }
    override fun UShortArray.l(): UShortArrayBuilder {
        val builder = UShortArrayBuilder()
        builder.a = this
        builder.b = size
        builder.b(10)
        return builder
    }
    override fun o(): UShortArray = UShortArray(0)
    override fun p(encoder: yf0, value: UShortArray, size: Int) {
        for (i in 0 until size)
            // toShort keeps the same 16 bits, so 65535u is written as -1.
            encoder.r(b, i).t(value[i].toShort())
    }
}
