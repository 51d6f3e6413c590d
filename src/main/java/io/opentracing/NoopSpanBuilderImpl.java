/*
 * No-op span builder whose only behaviour is a fixed toString name.
 */
package io.opentracing;

final class NoopSpanBuilderImpl implements NoopSpanBuilder {



    @Override
    public final String toString() { return "NoopSpanBuilder"; }

}
