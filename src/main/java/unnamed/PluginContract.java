/*
 * The plugin contract that NoOpPlugin implements; it declares no members.
 */
package unnamed;

public interface PluginContract {
}
