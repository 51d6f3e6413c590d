/*
 * Compares fixed-size records stored in byte arrays by the key at the start of each record. The
 * key is read as a long or as an int, depending on the owning table's hasLongKeys.
 */
package unnamed

class ByteRangeComparator(private val owner: ByteKeyTable) : RecordComparator {
    /**
     * Record i starts at byte i * size. Example: with size 12, index 3 reads its key at offset 36.
     * The result's sign orders the two records.
     */
    fun compareAt(bytes: ByteArray, size: Int, index1: Int, otherBytes: ByteArray, index2: Int): Int =
        if (owner.hasLongKeys) {
            val value1 = owner.readLong(bytes, index1 * size)
            val value2 = owner.readLong(otherBytes, index2 * size)
            if (value1 < value2) -1 else if (value1 == value2) 0 else 1
        } else {
            owner.readInt(bytes, index1 * size).compareTo(owner.readInt(otherBytes, index2 * size))
        }
}
