/*
 * A contract for components with paired init and unInit calls.
 */
package unnamed

interface Initializable {
    fun init()

    fun unInit()
}
