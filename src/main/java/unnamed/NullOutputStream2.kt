/*
 * OutputStream whose write, flush and close all throw NullPointerException. Only toString returns
 * normally, giving a fixed label.
 */
package unnamed

import java.io.OutputStream

class NullOutputStream2 : OutputStream() {

	override fun close() {
		throw NullPointerException()
	}

	override fun flush() {
		throw NullPointerException()
	}

	override fun toString() = "null.outputStream()"

	override fun write(b: ByteArray, off: Int, len: Int) {
		throw NullPointerException()
	}

	override fun write(b: Int) {
		throw NullPointerException()
	}
}
