/*
 * The supertype that DoubleTypeMarker names; the first commit does not hold it. DoubleTypeMarker calls no member of it,
 * so it has none.
 */
package unnamed;

public interface TypeEncoder<T> {
}
