/*
 * Latest value per key waiting for the GL thread (bitmaps to upload). Each put stamps the value
 * with a rising revision, so a log can tell which queued version failed; drain hands over and
 * clears everything queued. Callers that touch [entries] directly take [lock].
 */
package com.yy.yycampro.home.impl.thunder.texture.processor

class SequencedCache<V> {
    val lock = Any()
    val entries = LinkedHashMap<String, Entry<V>>()
    private var revision = 0L

    data class Entry<V>(val value: V, val revision: Long)

    fun put(key: String, value: V) {
        synchronized(lock) { entries[key] = Entry(value, ++revision) }
    }

    fun drain(): Map<String, Entry<V>> = synchronized(lock) {
        LinkedHashMap(entries).also { entries.clear() }
    }

    fun clear() {
        synchronized(lock) { entries.clear() }
    }
}
