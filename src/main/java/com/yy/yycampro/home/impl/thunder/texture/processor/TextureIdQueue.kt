/*
 * GL texture ids waiting to be deleted on the GL thread; ids are added from any thread and drained
 * there. Callers that touch [ids] directly take [lock].
 */
package com.yy.yycampro.home.impl.thunder.texture.processor

class TextureIdQueue<T> {
    val lock = Any()
    val ids = ArrayList<T>()

    fun add(id: T) {
        synchronized(lock) { ids.add(id) }
    }

    fun drain(): List<T> = synchronized(lock) { ids.toList().also { ids.clear() } }

    fun clear() {
        synchronized(lock) { ids.clear() }
    }
}
