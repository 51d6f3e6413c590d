/*
 * Declares an internal StageListener implementation with no members of its own.
 */
package unnamed

@Suppress("unused")
internal class FallbackImpl : StageListener
