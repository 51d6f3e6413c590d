package io.opentracing;

/**
 * Noop implementation of Tracer interface, managed as a singleton.
 */

final class NoopTracerImpl implements NoopTracer {

    /**
     * Singleton instance
     */
    public static final NoopTracer INSTANCE = new NoopTracerImpl();

    @Override
    public final String toString() {
        return "NoopTracer";
    }

    /**
     * The constructor is public, so instances other than INSTANCE can be created.
     */
    public NoopTracerImpl() {}

}
