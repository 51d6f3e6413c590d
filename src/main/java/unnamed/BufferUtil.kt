/*
 * Byte-level helpers over a circular linked list of buffer segments. rangeEquals compares bytes
 * across segment boundaries. readLine consumes one line whose newline index is already known.
 * select walks an int-encoded trie of options along the segment chain, and it stops once it wraps
 * back to the head segment.
 */
package unnamed

internal object BufferUtil {
    /**
     * ASCII bytes of the lowercase hex digits, so index n holds the character for digit value n.
     */
    val HEX_DIGITS = "0123456789abcdef".toByteArray()

    /**
     * Entry i is the largest value with i decimal digits; for example, 12345 is above 9999 but not
     * above 99999, so it falls under entry 5. Entry 0 is -1, and the last entry is Long.MAX_VALUE.
     */
    val DECIMAL_LIMITS = longArrayOf(
            -1L,
            9L,
            99L,
            999L,
            9999L,
            99999L,
            999999L,
            9999999L,
            99999999L,
            999999999L,
            9999999999L,
            99999999999L,
            999999999999L,
            9999999999999L,
            99999999999999L,
            999999999999999L,
            9999999999999999L,
            99999999999999999L,
            999999999999999999L,
            Long.MAX_VALUE
    )

    /**
     * Compares bytes[bytesOffset until bytesLimit] with segment data starting at segmentPos,
     * following next links as each segment fills. The chain must hold enough bytes, or next!!
     * throws.
     */
    fun rangeEquals(
            segment: BufferSegment2,
            segmentPos: Int,
            bytes: ByteArray,
            bytesOffset: Int,
            bytesLimit: Int
    ): Boolean {
        var currentSegment = segment
        var currentSegmentPos = segmentPos
        var limit = currentSegment.limit
        var data = currentSegment.data

        var i = bytesOffset
        while (i < bytesLimit) {
            // The segment switch happens before the read, so a start position equal to limit is
            // accepted.
            if (currentSegmentPos == limit) {
                currentSegment = currentSegment.next!!
                data = currentSegment.data
                currentSegmentPos = currentSegment.pos
                limit = currentSegment.limit
            }

            if (data[currentSegmentPos] != bytes[i]) {
                return false
            }
            currentSegmentPos++
            i++
        }

        return true
    }

    fun readLine(buffer: Buffer2, newline: Long): String {
        // newline is the index of the '\n'. For "ab\r\n" with newline 3, byte 2 is '\r', so "ab"
        // is returned and 2 bytes are skipped. With newline 0, an empty string is returned and 1
        // byte is skipped.
        if (newline > 0 && buffer.getByte(newline - 1) == '\r'.toByte()) {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result = buffer.readString(newline - 1, Charsets.UTF_8)
            buffer.skip(2)
            return result
        } else {
            // Read everything until '\n', then skip the '\n'.
            val result = buffer.readString(newline, Charsets.UTF_8)
            buffer.skip(1)
            return result
        }
    }

    /**
     * Walks the trie of [options] over the bytes of [buffer]. Returns the matched index, -1 when nothing
     * matches, or -2 when [selectTruncated] is set and the buffer ran out before a result was certain.
     */
    fun select(buffer: Buffer2, options: Options, selectTruncated: Boolean): Int {
        // An empty buffer cannot match anything, but with selectTruncated it reports that more
        // input might.
        val head = buffer.head ?: return if (selectTruncated) -2 else -1

        var data = head.data
        var selectPos = head.pos
        var selectLimit = head.limit
        val _trie = options.trie
        var current: BufferSegment2? = head
        var selectableIndex = -1
        var listIndex = 0

        trieLoop@ while (true) {
            /*
             Each trie node starts with its length (negative for a scan node) followed by the
             index selected when the input ends at this node (-1 for none).
             */
            val trieNodeSelectionListLen = _trie[listIndex++]
            val possibleSelectableIndex = _trie[listIndex++]
            // Remembers the deepest node reached that completes an option, which is returned when
            // a later byte fails to match.
            if (possibleSelectableIndex != -1) {
                selectableIndex = possibleSelectableIndex
            }

            // A null current means every byte was consumed. The loop exits to the
            // truncated-or-selectableIndex result.
            if (current == null) break@trieLoop

            var nextStep = 0
            if (trieNodeSelectionListLen < 0) {
                // Scan node: the following bytes must all match in sequence.
                val scanEndIdx = listIndex + -trieNodeSelectionListLen
                while (true) {
                    val byteVal = data[selectPos++].toInt() and 0xff
                    if (byteVal != _trie[listIndex++]) {
                        return selectableIndex
                    }
                    val scanComplete = listIndex == scanEndIdx

                    if (selectPos == selectLimit) {
                        current = current!!.next!!
                        selectPos = current.pos
                        data = current.data
                        selectLimit = current.limit
                        // Returning to head means the circular chain is exhausted. If this happens
                        // mid-scan, the input ended before the scan could finish.
                        if (current === head) {
                            if (!scanComplete) break@trieLoop
                            current = null
                        }
                    }

                    if (scanComplete) {
                        // A scan node stores one next-step value right after its bytes.
                        nextStep = _trie[listIndex]
                        break
                    }
                }
            } else {
                // Select node: the next byte picks one of the listed branches.
                val byteVal = data[selectPos++].toInt() and 0xff
                val optionListEndIdx = listIndex + trieNodeSelectionListLen
                while (true) {
                    if (listIndex == optionListEndIdx) {
                        return selectableIndex
                    }
                    if (byteVal == _trie[listIndex]) {
                        // Branch targets sit right after the byte list in the same order. With len
                        // 2 and bytes [a, b], a match on b reads the target two slots later.
                        nextStep = _trie[listIndex + trieNodeSelectionListLen]
                        break
                    }
                    listIndex++
                }

                if (selectPos == selectLimit) {
                    current = current!!.next!!
                    selectPos = current.pos
                    data = current.data
                    selectLimit = current.limit
                    if (current === head) {
                        current = null
                    }
                }
            }

            // A non-negative step is a final option index, while a negative step -k continues at
            // trie offset k.
            if (nextStep >= 0) {
                return nextStep
            }
            listIndex = -nextStep
        }

        if (selectTruncated) {
            return -2
        }

        return selectableIndex
    }
}
