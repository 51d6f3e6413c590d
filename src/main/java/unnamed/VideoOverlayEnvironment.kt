/*
 * Gives the video material API its overlay manager, looked up when needed (the texture facade
 * creates the manager lazily).
 */
package unnamed

fun interface VideoOverlayEnvironment {
    fun manager(): VideoOverlayManager
}
