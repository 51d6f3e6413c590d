/*
 * Stands in for the OpenTracing API's tracer and its span builder (see Span for why).
 */
package io.opentracing;

public interface Tracer extends ActiveSpanSource {

    interface SpanBuilder {
    }
}
