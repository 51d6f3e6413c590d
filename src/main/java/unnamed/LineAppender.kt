/*
 * Writes an object's text to a builder one line at a time, putting the key before each line and
 * ending every line with CRLF.
 */
package unnamed

object LineAppender {

	@JvmStatic
	fun AppendLineStart(obj: Any?, key: String, builder: StringBuilder) {
		if (obj == null) {
			return
		}
		val value = obj.toString()
		// "\r\n" is tried first, so a CRLF pair counts as one break; "a\r\nb" with key "K: " gives
		// "K: a\r\nK: b\r\n".
		val split = lineSplitter.split(value, 0)
		val itr = split.iterator()
		while (itr.hasNext()) {
			builder.append("$key${itr.next()}\r\n")
		}
	}

	@JvmField
	val lineSplitter = "\r\n|\r|\n".toRegex()

}
