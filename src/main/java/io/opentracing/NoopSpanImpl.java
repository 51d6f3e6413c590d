/*
 * No-op span whose only behaviour is a fixed toString name.
 */
package io.opentracing;

final class NoopSpanImpl implements NoopSpan {


    @Override
    public final String toString() {
        return "NoopSpan";
    }

}
