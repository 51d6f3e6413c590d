/*
 * Keeps a registry of message batches, indexed by the message class of each entry in a batch and
 * guarded by a fair read-write lock. Two handlers share this object as their callback: one on the
 * main looper and one on a dedicated thread that starts when the object is first used. register
 * and unregister both hold the write lock, so the plain HashMap buckets are changed by only one
 * thread at a time.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

object SlyBridgeDispatcher : Handler.Callback {
    private val mainHandler: Handler = Handler(Looper.getMainLooper(), this)
    /**
     * Building this handler starts a thread named SlyBridgeIOThread, and nothing here ever quits
     * it.
     */
    private val ioHandler: Handler = Handler(HandlerThread("SlyBridgeIOThread").apply { start() }.let {
        it.looper
    }, this)
    private val registrationsByClass: ConcurrentHashMap<Class<*>, HashMap<MessageBatch, RegistrationEntry>> = ConcurrentHashMap()
    private val messageCache: ConcurrentHashMap<Any, Any> = ConcurrentHashMap()
    private val registryLock: ReentrantReadWriteLock = ReentrantReadWriteLock(true)

    fun register(batch: MessageBatch) {
        registryLock.writeLock().lock()
        for (entry in batch.messages()) {
            val classKey = entry.messageClass
            // Buckets are created on demand and stay in place even after unregister empties them.
            val bucket = registrationsByClass[classKey]
                ?: hashMapOf<MessageBatch, RegistrationEntry>().also { created ->
                    registrationsByClass[classKey] = created
                }
            // Registering the same batch again replaces its entry for that class.
            bucket[batch] = entry
        }
        registryLock.writeLock().unlock()
    }

    fun unregister(batch: MessageBatch) {
        registryLock.writeLock().lock()
        val iterator = batch.messages().iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val hashMap = registrationsByClass[next.messageClass]
            if (hashMap != null) {
                hashMap.remove(batch)
            }
        }
        registryLock.writeLock().unlock()
    }

    override fun handleMessage(message: Message): Boolean {
        // Reports every message as handled, for both handlers.
        return true
    }

    /**
     * An interface to define a batch of channel registration information.
     */
    interface MessageBatch {
        /**
         * Returns a list of the `RegistrationEntry`s in this MessageBatch.
         *
         * @return the registration entries of this batch.
         */
        fun messages(): ArrayList<RegistrationEntry>

        /**
         * Handles a dispatched message.
         *
         * @param message the message to handle.
         */
        fun handlerMessage(message: Message)
    }

    /**
     * This class is an entry in the message registration cache that includes
     * message class instance.
     */
    class RegistrationEntry {
        /**
         * Must be set before the entry is registered, because reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var messageClass: Class<*>
        var isSticky: Boolean = false
    }
}
