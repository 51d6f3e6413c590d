package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

/** Writes values of T through an Encoder (a serialization strategy keyed by descriptor). */
interface OvoRequestHandler<in T : Any> {
    fun getDescriptor(): SerialDescriptor
    fun handleResult(writer: Encoder, value: @UnsafeVariance T)
}
