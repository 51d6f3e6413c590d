/*
 * Carries UI messages: an error string, a toast whose CharSequence may hold styled text, the
 * stateless IdleMessage singleton, or Success after a change was saved.
 */
package unnamed

sealed class UiMessage {
    data class ErrorMessage(val message: String) : UiMessage() {
        override fun toString(): String = "Error(message=$message)"
    }

    data class ToastMessage(val message: CharSequence) : UiMessage() {
        override fun toString(): String = "Toast(message=$message)"
    }

    object IdleMessage : UiMessage()

    /** A change was saved. */
    object Success : UiMessage()
}
