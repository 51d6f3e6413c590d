/*
 * Stands in for the OpenTracing API's span type. The first commit holds a trimmed copy of that API
 * whose types declare no members; the served opentracing-api jar can't fill the gap, since its Span
 * and Tracer declare methods that the copy's no-op classes do not implement.
 */
package io.opentracing;

public interface Span extends BaseSpan<Span> {
}
