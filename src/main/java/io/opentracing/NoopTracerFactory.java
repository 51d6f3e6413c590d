package io.opentracing;

/**
 * Factory for making no-op implementations of OpenTracing interfaces.
 *
 * @see Tracer
 */
public final class NoopTracerFactory {

    /**
     * @return noop implementation of {@link Tracer} that is a singleton
     */
    public static NoopTracer getNoopTracer() { return NoopTracerImpl.INSTANCE; }
}
