/*
 * Deprecated tag type carrying a Short value; it adds no members.
 */
package io.opentracing.tag;

@Deprecated
public class ShortTag extends AbstractTag<Short> {

}
