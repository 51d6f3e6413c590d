package unnamed

interface OvoRequestHandler<in T : Any> {
    fun getDescriptor(): SerialDescriptor
    fun handleResult(writer: ValueWriter, value: @UnsafeVariance T)
}
