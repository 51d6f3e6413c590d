/*
 * Reads values one after another from the window of data that starts at offset, checking bounds
 * against that window rather than the whole array; every read advances position by its width
 * before the check, so a failed read still moves position.
 */
package unnamed

class BufferReader(val data: ByteArray, val offset: Int, limit: Int, val longMode: Boolean) {

    /**
     * Stored as the last valid index: a window length of 10 gives limit 9, so readInt accepts
     * start indices 0 to 6.
     */
    val limit: Int = limit - 1

    /**
     * 当前读取位置
     */
    var position: Int = 0

    /**
     * 读取一个字节
     */
    fun readByte(): Byte {
        val index = position
        position = index + 1
        if (index >= 0 && limit >= index) {
            return data[offset + index]
        }
        throw IndexOutOfBoundsException("Index $index should be between 0 and $limit")
    }

    /**
     * 读取长整型。如果是短长度读取返回int整型
     */
    fun readLong(): Long {
        // In longMode a long takes 8 bytes; otherwise only 4 bytes are read and widened, and
        // position moves by 4.
        if (longMode) {
            val index = position
            position = index + 8
            if (index >= 0 && index <= limit - 7) {
                return BytesUtil.getLong(offset + index, data)
            }
            throw IndexOutOfBoundsException("Index $index should be between 0 and ${limit - 7}")
        }
        return readInt().toLong()
    }

    /**
     * 读取整型
     */
    fun readInt(): Int {
        val index = position
        position = index + 4
        if (index >= 0 && index <= limit - 3) {
            return BytesUtil.getInt(offset + index, data)
        }
        throw IndexOutOfBoundsException("Index $index should be between 0 and ${limit - 3}")
    }

    /**
     * 按大端序读取 bytesCount 个字节
     */
    fun readBigEndianBytes(bytesCount: Int): Long {
        var result: Long = 0
        val index = position
        position = index + bytesCount
        if (index >= 0 && index <= limit - (bytesCount - 1)) {
            var i = offset + index
            // Shift for the first byte: with bytesCount 3 it is 16, then 8, and the last byte is
            // ORed unshifted, so bytes 01 02 03 give 0x010203.
            var s = (bytesCount - 1) shl 3
            while (true) {
                if (s < 8) {
                    return result or (data[i].toLong() and 0xffL)
                }
                result = result or ((data[i].toLong() and 0xffL) shl s)
                i++
                s -= 8
            }
        }
        throw IndexOutOfBoundsException("Index $index should be between 0 and ${limit - (bytesCount - 1)}")
    }
}
