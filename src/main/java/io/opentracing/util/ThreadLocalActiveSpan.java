/*
 * Active span whose close ends by throwing NullPointerException, as throw null does; its
 * Continuation is empty.
 */
package io.opentracing.util;

import io.opentracing.ActiveSpan;

/**
 * A per-thread {@link ActiveSpan}.
 */
public class ThreadLocalActiveSpan implements ActiveSpan {

    @Override
    public final void close() {
        throw null;
    }

    public final class Continuation implements ActiveSpan.Continuation {
    }
}
