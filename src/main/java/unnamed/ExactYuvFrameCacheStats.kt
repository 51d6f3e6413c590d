/*
 * Snapshot of a YUV frame cache's counters: current and peak entry counts and byte totals, and
 * eviction counts split by cause. Hand-written toString, hashCode and equals cover all eight
 * fields, so two snapshots with identical counters are equal.
 */
package unnamed

class ExactYuvFrameCacheStats(
        val size: Int,
        val bytes: Long,
        val peakSize: Int,
        val peakBytes: Long,
        val replacementEvictions: Long,
        val capacityEvictions: Long,
        val ageEvictions: Long,
        val clearEvictions: Long
) {
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("ExactYuvFrameCacheStats(")
        sb.append("size=")
        sb.append(size)
        sb.append(", ")
        sb.append("bytes=")
        sb.append(bytes)
        sb.append(", ")
        sb.append("peakSize=")
        sb.append(peakSize)
        sb.append(", ")
        sb.append("peakBytes=")
        sb.append(peakBytes)
        sb.append(", ")
        sb.append("replacementEvictions=")
        sb.append(replacementEvictions)
        sb.append(", ")
        sb.append("capacityEvictions=")
        sb.append(capacityEvictions)
        sb.append(", ")
        sb.append("ageEvictions=")
        sb.append(ageEvictions)
        sb.append(", ")
        sb.append("clearEvictions=")
        sb.append(clearEvictions)
        sb.append(")")
        return sb.toString()
    }

    /**
     * Folds in each field with the multiplier 31; Long counters contribute through hashCode, which
     * XORs their upper and lower 32 bits, so 1L shl 32 and 1L both hash to 1.
     */
    override fun hashCode(): Int {
        // For an Int, hashCode is the value itself, so this simply starts from size.
        var result = size.hashCode()
        result = 31 * result + bytes.hashCode()
        result = 31 * result + peakSize
        result = 31 * result + peakBytes.hashCode()
        result = 31 * result + replacementEvictions.hashCode()
        result = 31 * result + capacityEvictions.hashCode()
        result = 31 * result + ageEvictions.hashCode()
        result = 31 * result + clearEvictions.hashCode()
        return result
    }

    /**
     * Compares the fields in declaration order and stops at the first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExactYuvFrameCacheStats) return false

        if (size != other.size) return false
        if (bytes != other.bytes) return false
        if (peakSize != other.peakSize) return false
        if (peakBytes != other.peakBytes) return false
        if (replacementEvictions != other.replacementEvictions) return false
        if (capacityEvictions != other.capacityEvictions) return false
        if (ageEvictions != other.ageEvictions) return false
        if (clearEvictions != other.clearEvictions) return false

        return true
    }
}
