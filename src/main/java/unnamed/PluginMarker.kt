/*
 * An empty plugin marker that NoOpImplementation implements.
 */
package unnamed

interface PluginMarker
