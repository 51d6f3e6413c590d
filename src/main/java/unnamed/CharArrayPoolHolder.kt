/*
 * Holds a shared pool of 2048-char buffers, capped at 4096 entries unless a system property
 * selects an unbounded pool.
 */
package unnamed

public object CharArrayPoolHolder {

    val charArrayPool: CharArrayPool = if (System.getProperty("ktor.internal.cio.disable.chararray.pooling")?.toBoolean() ?: false) object : UnboundedPool<CharArray>() {
        override fun produce(): CharArray = CharArray(2048)
    } else object : BoundedPool<CharArray>(4096) {
        override fun produce(): CharArray = CharArray(2048)
    }
}
