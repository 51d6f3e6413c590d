package io.opentracing;

/** Common base of the span types, parameterized by the concrete span type.
 */
public interface BaseSpan<S extends BaseSpan> {

}
