/*
 * Stands in for the OpenTracing API's no-op span context (see Span for why).
 */
package io.opentracing;

public interface NoopSpanContext {
}
