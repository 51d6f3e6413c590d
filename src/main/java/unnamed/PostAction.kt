/*
 * Runs a posted action (kind tells the poster apart only).
 */
package unnamed

class PostAction(private val action: () -> Unit, private val kind: Int = 0) : Runnable {
    override fun run() {
        action()
    }
}
