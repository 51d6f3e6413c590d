/*
 * Keeps a registry that maps message classes to the handlers that declared them. It also holds one
 * Handler bound to the main looper and one bound to a started background thread. Registering and
 * unregistering change the registry under a fair write lock. Each handler's messages() list
 * decides which classes it is filed under.
 */
package tv.athena.core.sly

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

object SlyBridge : Handler.Callback {
    val mainHandler = Handler(Looper.getMainLooper(), this)
    val ioHandler = let {
        val handlerThread = HandlerThread("SlyBridgeIOThread")
        handlerThread.start()
        Handler(handlerThread.looper, this)
    }
    val messageHandlers = ConcurrentHashMap<Class<*>, HashMap<IMessageHandler, IMessage>>()
    val messageCache = ConcurrentHashMap<Any, Any>()
    val lock = ReentrantReadWriteLock(true)

    fun registerMessageHandler(messageHandler: IMessageHandler) {
        lock.writeLock().lock()

        // A handler listed under several classes appears in each class's map; registering it again
        // replaces its IMessage entry.
        messageHandler.messages().forEach { message ->
            val handlers = messageHandlers[message.messageClass]
                ?: HashMap<IMessageHandler, IMessage>()
            handlers.put(messageHandler, message)
            messageHandlers[message.messageClass] = handlers
        }
        lock.writeLock().unlock()
    }

    fun unregisterMessageHandler(messageHandler: IMessageHandler) {
        lock.writeLock().lock()

        // Class maps are kept even after they become empty.
        messageHandler.messages().forEach { message ->
            messageHandlers[message.messageClass]?.remove(messageHandler)
        }
        lock.writeLock().unlock()
    }

    /**
     * Consumes every message without acting on it.
     */
    override fun handleMessage(msg: Message): Boolean {
        return true
    }

    interface IMessageHandler {
        fun handlerMessage(msg: Message)
        fun messages(): ArrayList<IMessage>
    }

    class IMessage {
        lateinit var messageClass: Class<*>
        var sticky: Boolean = false
    }
}
