/*
 * Declares an empty nested Marker class that has no members or state.
 */
package unnamed

public class Markers {
    public class Marker
}
