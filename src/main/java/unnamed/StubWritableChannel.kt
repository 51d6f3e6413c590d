/*
 * Implements WritableByteChannel so that every method, including isOpen and close, throws
 * NullPointerException. Any use of an instance fails at once.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.channels.WritableByteChannel

class StubWritableChannel : WritableByteChannel {
  override fun close() {
    throw NullPointerException()
  }

  override fun isOpen(): Boolean {
    throw NullPointerException()
  }

  override fun write(src: ByteBuffer): Int {
    throw NullPointerException()
  }

}
