/*
 * Stores up to ten ints and keeps a bit mask of which slots were written.
 */
package unnamed

internal class BitSlotArray {
    val values = IntArray(10)
    var mask = 0

    operator fun set(index: Int, value: Int) {
        // Indexes outside 0 to 9 are silently ignored.
        if (index in values.indices) {
            mask = mask or (1 shl index)
            values[index] = value
        }
    }

    /**
     * Bit 0x80 is set only by writing index 7; without it the result is 0xffff.
     */
    fun getFlaggedValue(): Int = if (mask and 0x80 != 0) {
        values[7]
    } else {
        0xffff
    }

    companion object
}
