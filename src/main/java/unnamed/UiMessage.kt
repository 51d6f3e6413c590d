/*
 * Carries UI messages: an error string, a toast whose CharSequence may hold styled text, or the
 * stateless IdleMessage singleton.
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
}
