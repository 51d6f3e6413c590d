package io.opentracing;

/**
 * A no-op implementation of {@link Span}.
 */
public interface NoopSpan extends Span {

}
