/*
 * Declares an internal Provider implementation that adds no members of its own.
 */
package unnamed

internal class NullProvider : Provider
