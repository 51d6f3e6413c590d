/*
 * Holds a recording flag and a timer string, with value equality over both fields.
 */
package unnamed

class RecordState(
    @JvmField val isRecording: Boolean,
    @JvmField val timer: String
) {

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is RecordState && this.isRecording == other.isRecording && this.timer == other.timer) {
                return true
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Example: isRecording true gives 1231 * 31 = 38161, and the timer's hash is added to
        // that.
        val i = isRecording.hashCode() * 31
        return timer.hashCode() + i
    }

    override fun toString(): String {
        return "RecordState(isRecording=" + this.isRecording + ", timer=" + this.timer + ")"
    }
}
