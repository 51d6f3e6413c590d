/*
 * No-op span context whose only behaviour is a fixed toString name.
 */
package io.opentracing;

final class NoopSpanContextImpl implements NoopSpanContext {



    @Override
    public final String toString() { return "NoopSpanContext"; }

}
