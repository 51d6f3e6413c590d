/*
 * Marker implementation with no members.
 */
package unnamed;

public final class EmptyMarker3 implements Marker {
}
