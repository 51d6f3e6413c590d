/*
 * The supertype that ExtendedMarker names; the first commit does not hold it. ExtendedMarker calls no member of it,
 * so it has none.
 */
package unnamed;

public interface ModelMarker {
}
