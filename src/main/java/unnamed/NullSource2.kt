/*
 * A Source that throws NullPointerException from read, and from close after calling close(null).
 */
package unnamed

public class NullSource2 : Source {
    override fun read(sink: Buffer3, byteCount: Long): Long = throw NullPointerException()
    override fun close() {
        close(null)
        throw NullPointerException()
    }
}
