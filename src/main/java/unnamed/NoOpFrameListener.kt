/*
 * A FrameListener with no members of its own, relying entirely on the interface's defaults.
 */
package unnamed

class NoOpFrameListener : FrameListener
