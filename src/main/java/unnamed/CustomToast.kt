/*
 * A Toast subclass built with a null context, whose handler callback swallows every message.
 */
package unnamed

import android.os.Handler
import android.os.Message
import android.widget.Toast

open class CustomToast protected constructor() : Toast(null) {

    companion object {
        /**
         * 0 equals Toast.LENGTH_SHORT.
         */
        @JvmField
        val defaultDuration: Int = 0
    }

    class Holder

    inner class MessageCallback : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            try {
                // Handling always fails; the error is only printed and the message counts as handled.
                throw NullPointerException()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // Returning true tells the Handler the message was consumed, so no further handling
            // runs.
            return true
        }
    }
}
