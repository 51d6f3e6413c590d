/*
 * Like SendMessageRunnable1, running it passes the Message to the entry key's handlerMessage.
 */
package tv.athena.core.sly

import android.os.Message
import tv.athena.core.sly.SlyBridge.IMessage
import tv.athena.core.sly.SlyBridge.IMessageHandler

internal class SendMessageRunnable2(val entry: MutableMap.MutableEntry<IMessageHandler, IMessage>, val message: Message) : Runnable {
    override fun run() {
        entry.key.handlerMessage(message)
    }
}
