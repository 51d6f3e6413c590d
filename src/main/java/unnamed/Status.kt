/*
 * State of clearing the beauty cache: still to be cleared, or finished.
 */
package unnamed

sealed class Status {
    object WIILCLEAR : Status()

    object FINISHED : Status()
}
