/*
 * Shared state of the camera root that recording uses: whether the root is ready or being
 * replaced, the export holder that currently has it, the audio borrow and replacement tokens and
 * the count of short readers. Callers change these only while holding lock. factory builds the
 * recorder a new holder carries.
 */
package com.yy.yycampro.home.main.ui.bottom

class MediaRecordRootOwner<T : Any>(val factory: () -> T) {

    enum class RootState { READY, REPLACING }

    /** One admitted export; value is filled once the factory has built its recorder. */
    class RootHolder<T : Any> {
        var value: T? = null

        fun getRoot(): T? = value
    }

    val lock = Any()
    var rootState = RootState.READY
    var activeRoot: RootHolder<T>? = null
    var borrowCount = 0
    var borrowToken: Any? = null
    var replacementToken: Any? = null

    /** True while holder is still the admitted one and the root is ready. */
    fun acquire(holder: RootHolder<T>): Boolean = synchronized(lock) {
        activeRoot === holder && rootState == RootState.READY && holder.value != null
    }
}
