package io.opentracing;

import java.io.Closeable;

/**
 * Represents a segment of work within a trace.
 */
public interface ActiveSpan extends Closeable, BaseSpan<ActiveSpan> {

    /**
     * Continuation declares nothing here; ThreadLocalActiveSpan provides an implementation.
     */
    interface Continuation {
    }
}
