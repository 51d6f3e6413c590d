/*
 * A frame backend as the beauty engine adapter holds it: release tears it down and calls
 * onReleased once it is gone.
 */
package unnamed

interface PlayerController {
    fun release(onReleased: () -> Unit)
}
