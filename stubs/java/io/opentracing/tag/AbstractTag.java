/*
 * Stands in for the OpenTracing API's typed tag base (see io.opentracing.Span for why).
 */
package io.opentracing.tag;

public abstract class AbstractTag<T> {
}
