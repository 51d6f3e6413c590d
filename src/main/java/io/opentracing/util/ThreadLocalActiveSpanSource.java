package io.opentracing.util;

import io.opentracing.ActiveSpanSource;

/**
 * An {@link ActiveSpanSource} that holds its active span per thread.
 */
public class ThreadLocalActiveSpanSource implements ActiveSpanSource {

}
