/*
 * Small shared helpers: a monotonic clock for frame times, quiet closing, a native-order float
 * view of a direct buffer, two numbers joined into a label, and JSON through the shared Gson.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

object MonotonicClock {
    val DEFAULT: MonotonicClock get() = this

    fun now(): Long = System.nanoTime()
}

/** Closes, ignoring any failure. */
fun AutoCloseable.closeQuietly() {
    try {
        close()
    } catch (_: Exception) {
    }
}

fun AutoCloseable.closeSafely() = closeQuietly()

fun ByteBuffer.toFloatBuffer(): FloatBuffer = order(ByteOrder.nativeOrder()).asFloatBuffer()

fun concatIntPair(first: Int, second: Int, prefix: String, label: String): String =
    TextUtils2.concatIntPair(first, second, prefix, label)

typealias JsonUtils = GsonUtils3
