/*
 * Shows short messages to the user from any thread.
 */
package unnamed

interface MessageHelper {
    fun showToast(text: String)

    fun showToastForDuration(duration: Int, text: String)
}
