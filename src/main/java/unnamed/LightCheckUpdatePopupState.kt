/*
 * Remembers within this process whether the smart-light update popup has been shown.
 */
package unnamed

object LightCheckUpdatePopupState {
    @Volatile
    var isShown: Boolean = false
}
