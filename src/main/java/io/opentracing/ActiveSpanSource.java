package io.opentracing;

/**
 * A source of active spans.
 */
public interface ActiveSpanSource {
}
