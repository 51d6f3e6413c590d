/*
 * Helpers that read a BufferSegment through its pos offset and readableBytes count.
 */
package unnamed

object BufferSegmentUtils {
    fun indexOf(gb: BufferSegment, b: Byte, startIndex: Int, endIndex: Int): Int {
        val i = startIndex
        // Indices are relative to pos. startIndex must be in [0, readableBytes) and endIndex in
        // [startIndex, readableBytes], or an IllegalArgumentException carrying the bad index is
        // thrown. An empty segment therefore always throws.
        if (startIndex >= 0 && startIndex < gb.readableBytes()) {
            if (startIndex <= endIndex && endIndex <= gb.readableBytes()) {
                val pos = gb.pos
                val buff = gb.data

                for (index in i until endIndex) {
                    // Example: with pos 4, a match at data[6] returns 2. If nothing matches, the
                    // result is -1.
                    if (buff[pos + index] == b) {
                        return index
                    }
                }

                return -1
            } else {
                throw IllegalArgumentException(endIndex.toString())
            }
        } else {
            throw IllegalArgumentException(startIndex.toString())
        }
    }

    fun isEmpty(gb: BufferSegment): Boolean = gb.readableBytes() == 0
}
