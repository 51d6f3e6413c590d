/*
 * Keeps two UTF-8 marker byte strings and an inner source b. The source's M always throws
 * IllegalStateException, its c returns null, and its close does nothing.
 */
package unnamed

import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

class Relay {
    inner class b : fk4 {
        override fun M(sink: ll, byteCount: Long): Long {
            throw IllegalStateException("Check failed.")
        }

        override fun c(): fw4? = null

        override fun close() = Unit
    }

    companion object {
        private val MAGIC: ByteString = "OkHttp cache v1\n".encodeUtf8()

        private val DIRTY: ByteString = "OkHttp DIRTY :(\n".encodeUtf8()
    }
}
