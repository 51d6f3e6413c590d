/*
 * Wraps an upstream flow so that collecting it sends upstream values to a collector built by
 * io.ktor.serialization.kotlinx.a. That collector is built from the downstream collector, the
 * charset, the TypeInfo and the converter.
 */
package unnamed

import java.nio.charset.Charset

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ContentDecodingFlow(private val upstream: Flow<Any?>,
                                  private val charset: Charset,
                                  private val serializer: TypeInfo,
                                  private val converter: io.ktor.utils.io.c) : Flow<Any?> {
    /**
     * Each call starts a new upstream collection, and no state is kept between collectors.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(io.ktor.serialization.kotlinx.a(collector, charset, serializer, converter))
    }
}
