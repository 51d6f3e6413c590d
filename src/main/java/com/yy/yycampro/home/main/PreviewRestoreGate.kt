/*
 * Decides whether a preview restore is still wanted, using an owner id and a revision counter
 * guarded by one lock. acquire hands out an Entry stamped with a new revision. Any later acquire
 * or change to active bumps the revision, which makes earlier entries stale. Calls to requestStop,
 * isCurrent and restore with a stale entry are refused. restore caches the loader's future on the
 * entry, so repeated restores for the same entry share one load.
 */
package com.yy.yycampro.home.main

import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture

 class PreviewRestoreGate(val loader: (Long) -> Any?, val notifier: (Long, Boolean) -> Any?) {

     class Entry(val owner: Long, val revision: Long) {
         var future: CompletableFuture<Any?>? = null
     }

    data class StopRequest(val owner: Long,
                           val revision: Long,
                           val actual: CompletableFuture<Any?>)

    val lock = Any()
    var active = true
        private set
    var owner = 0L
    var revision = 0L
    var stopped = false
    var stopRequest: StopRequest? = null

     // Every revision bump invalidates the entries handed out before it.
     fun acquire(ownerId: Long, allowed: Boolean): Entry? = synchronized(lock) {
         // Returns null when the caller is not allowed, the gate is inactive, no owner is set
         // (owner is 0), or the id is a different owner.
         if (!allowed || !active || owner == 0L || owner != ownerId) return@synchronized null

         // Example: if revision is 4, the new entry gets 5, and any entry still holding 4 now
         // fails matches. Any pending stopRequest is cleared as well.
         revision = revision + 1L
         stopRequest = null
         Entry(owner, revision)
     }

     fun requestStop(entry: Entry, code: Int, allowed: Boolean): Boolean = synchronized(lock) {
         if (!matches(entry, allowed)) return@synchronized false
         // A code of 0 sets stopped to true, and any other code clears it. A stale entry returns
         // false and leaves stopped unchanged.
         stopped = code == 0
         true
     }

     /**
      * Takes no lock itself. Inside this class it is only called while lock is already held.
      */
     fun matches(entry: Entry, allowed: Boolean): Boolean =
         allowed && active && owner == entry.owner && revision == entry.revision

     fun isCurrent(entry: Entry, allowed: Boolean): Boolean = synchronized(lock) {
         matches(entry, allowed)
     }

     fun setActive(value: Boolean) = synchronized(lock) {
         // Setting the same value again does nothing and does not invalidate entries. A real
         // change bumps the revision, and turning the gate off also resets stopped.
         if (active == value) return@synchronized

         active = value
         revision = revision + 1L
         if (!value) stopped = false
     }

     fun restore(
         entry: Entry,
         allowed: Boolean
     ): CompletableFuture<*> = synchronized(lock) {
         // A stale entry gets a future that has already failed with CancellationException, and the
         // loader is not called.
         if (!matches(entry, allowed)) {
             return@synchronized CompletableFuture<Any?>().apply {
                 completeExceptionally(CancellationException("页面预览恢复已被更新意图替代"))
             }
         }

         // The first restore calls the loader with the entry's owner. If the loader throws, or
         // returns something that is not a CompletableFuture, the result becomes a failed future.
         // That failed future is cached too, so later restores on the same entry see the same
         // failure.
         val future = entry.future ?: try {
             loader.invoke(entry.owner) as CompletableFuture<Any?>
         } catch (error: Throwable) {
             CompletableFuture<Any?>().apply { completeExceptionally(error) }
         }.also { createdFuture -> entry.future = createdFuture }

         // The loaded value is the preview start code, which callers compare with 0.
         future
     }

}
