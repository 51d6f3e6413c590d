/*
 * Pairs a read source with a buffer size that starts at 256 KiB (262144 bytes).
 */
package unnamed

class BufferState(
  val source: ReadSource,
) {
  var bufferSize: Long = 262144L
}
