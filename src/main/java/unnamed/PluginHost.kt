/*
 * The host that a PluginConfigHolder belongs to; it declares no members.
 */
package unnamed

interface PluginHost
