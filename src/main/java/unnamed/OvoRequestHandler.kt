package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

interface OvoRequestHandler<in T : Any> {
    fun getDescriptor(): SerialDescriptor
    fun handleResult(writer: ValueWriter, value: @UnsafeVariance T)
}
