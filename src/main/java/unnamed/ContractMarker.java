/*
 * Marker interface extending PluginHandle, with no members of its own.
 */
package unnamed;

public interface ContractMarker extends PluginHandle {
}
