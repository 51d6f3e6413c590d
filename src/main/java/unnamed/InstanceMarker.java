/*
 * The type that SharedInstanceHolder implements; it declares no members.
 */
package unnamed;

public interface InstanceMarker {
}
