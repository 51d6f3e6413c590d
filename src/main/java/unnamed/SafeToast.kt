/*
 * A Toast subclass that only subclasses can construct, since its constructor is protected; its
 * nested callback swallows every handler message.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Message
import android.widget.Toast

open class SafeToast protected constructor(context: Context) : Toast(context) {

    inner class SafeCallback : Handler.Callback {
        /**
         * Returning true marks each message as handled, so Handler.handleMessage never sees it;
         * only a stack trace is printed.
         */
        override fun handleMessage(message: Message): Boolean {
            try {
                throw NullPointerException()
            } catch (e: Throwable) {
                e.printStackTrace()
                return true
            }
        }
    }

    class Holder

    companion object {

        const val SHORT_DURATION = 0
    }
}
