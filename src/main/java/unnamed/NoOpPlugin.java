/*
 * PluginContract implementation that adds no members.
 */
package unnamed;

public class NoOpPlugin implements PluginContract {
}
