/*
 * Package-private no-op active span source. Its nested span's close returns at once, and its
 * continuation declares no members.
 */
package io.opentracing;

/**
 * A source of no-op ActiveSpans.
 */
class NoopActiveSpanSourceImpl implements NoopActiveSpanSource {

    public static class NoopActiveSpanImpl implements NoopActiveSpan {
        @Override
        public final void close() { return; }
    }

    public static class NoopContinuationImpl implements NoopContinuation {
    }
}
