/*
 * Turns a flow of arbitrary values into a flow typed as io.ktor.http.content.f. Nothing runs until
 * collect is called, and each collect call collects source once.
 */
package unnamed

import java.nio.charset.Charset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import io.ktor.http.ContentType

/**
 * Flow that collects [source] through a collector carrying the content type,
 * charset, type information and content value.
 */
class SerializedContentFlow(private val source: Flow<Any?>,
                            private val contentType: ContentType,
                            private val charset: Charset,
                            private val typeInfo: TypeInfo,
                            private val content: Any?)
    : Flow<io.ktor.http.content.f> {

    override suspend fun collect(collector: FlowCollector<io.ktor.http.content.f>) {
        // Each collection builds a new io.ktor.serialization.kotlinx.b from the downstream
        // collector and the four stored values, and every source element is passed to it.
        source.collect(io.ktor.serialization.kotlinx.b(collector, contentType, charset, typeInfo, content))
    }
}
