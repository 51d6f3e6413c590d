/*
 * Holds the single current owner of a resource. Callers claim it under synchronized(slot) after
 * checking it is free; release clears it only for the owner that holds it and tells whether it did.
 */
package unnamed

class OwnerSlot<T : Any> {
    @Volatile
    @JvmField
    var owner: T? = null

    @Synchronized
    fun release(owner: T): Boolean {
        if (this.owner !== owner) return false
        this.owner = null
        return true
    }
}
