package io.opentracing;

/**
 * A source of no-op ActiveSpans.
 */
public interface NoopActiveSpanSource extends ActiveSpanSource {

    /**
     * A no-op implementation of {@link io.opentracing.ActiveSpan}.
     */
    interface NoopActiveSpan extends ActiveSpan {
    }

    /**
     * A no-op implementation of {@link io.opentracing.ActiveSpan.Continuation}.
     */
    interface NoopContinuation extends ActiveSpan.Continuation {
    }
}
