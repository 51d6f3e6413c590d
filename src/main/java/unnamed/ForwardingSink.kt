/*
 * timeout and toString are final. Subclasses may change writing, flushing and closing, but they
 * always report the delegate's timeout and a name built from their own class and the delegate.
 */
package unnamed

import okio.Buffer
import okio.Sink
import okio.Timeout

/**
 * A sink that forwards all methods to another sink. Use this when you only need to override some of
 * the behaviors of the other sink.
 *
 * Note that this class does not forward calls to [delegate.write()][write] to [write].
 */
abstract class ForwardingSink(
  /** [Sink] to which this instance is delegating. */
  @JvmField val delegate: Sink,
) : Sink {
  override fun write(source: Buffer, byteCount: Long) = delegate.write(source, byteCount)

  override fun flush() = delegate.flush()

  final override fun timeout(): Timeout = delegate.timeout()

  override fun close() = delegate.close()

  final override fun toString(): String = "${javaClass.simpleName}($delegate)"
}
