/*
 * Empty BaseModel subclass marked with ModelMarker and adding nothing.
 */
package unnamed;

public class ExtendedMarker extends BaseModel implements ModelMarker {
}
