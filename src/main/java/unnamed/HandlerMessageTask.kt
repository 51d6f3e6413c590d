/*
 * Runnable that passes one Message to the key of a map entry, which it casts to a MessageBatch.
 */
package unnamed

import android.os.Message

/**
 * 消息转发任务，将消息转发到相应的消息处理器
 */
internal class HandlerMessageTask(
    private val handlerEntry: MutableMap.MutableEntry<Any, Any>,
    private val message: Message
) :
    Runnable {
    override fun run() {
        // Throws ClassCastException if the key is not a MessageBatch.
        val batch: SlyBridgeDispatcher.MessageBatch = handlerEntry.key as SlyBridgeDispatcher.MessageBatch
        batch.handlerMessage(message)
    }
}
