/*
 * Stands in for the OpenTracing API's no-op tracer (see Span for why).
 */
package io.opentracing;

public interface NoopTracer extends Tracer {
}
