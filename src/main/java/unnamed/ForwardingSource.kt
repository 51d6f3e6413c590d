/*
 * Source that forwards reads, timeout and close to a delegate. Subclasses may override readFrom or
 * close, but timeout and toString are fixed.
 */
package unnamed

abstract class ForwardingSource(val delegate: ReadableSource) : ReadableSource {
    override fun readFrom(ll: Buffer2, l: Long): Long = delegate.readFrom(ll, l)

    final override val timeout: Timeout
        get() = delegate.timeout

    override fun close() = delegate.close()

    final override fun toString(): String = "${javaClass.simpleName}($delegate)"
}
