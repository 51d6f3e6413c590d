package io.opentracing;

/**
 * A no-op implementation of {@link io.opentracing.Tracer.SpanBuilder}.
 */
public interface NoopSpanBuilder extends Tracer.SpanBuilder, NoopSpanContext {

}
