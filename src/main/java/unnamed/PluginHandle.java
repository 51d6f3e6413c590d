/*
 * The handle type that ContractMarker extends; it declares no members.
 */
package unnamed;

public interface PluginHandle {
}
