/*
 * Value holder for a toast text, its monitoring time, a tag and a report label, with equality over
 * those four fields.
 */
package unnamed

class NegativeFeedbackToast(
        /**
         * 监听检测的时间
         * */
        val monitorTime: Long,
        /**
         * toast显示的文案
         * */
        val toastStr: String,
        /**
         * tag标签
         * */
        val tag: String,
        val reportLabel: String
        ) {

    /**
     * Fixed at 1 for every instance, so including it in hashCode and toString still gives equal
     * objects equal hashes even though equals does not compare it.
     */
    private val showTimes: Int = 1


    /**
     * Each step multiplies by 31 and adds the next field, starting from toastStr; the field order
     * differs from the constructor, which changes only the hash value, not its agreement with
     * equals.
     */
    override fun hashCode(): Int {
        var result = toastStr.hashCode()
        result = 31 * result + monitorTime.hashCode()
        result = 31 * result + showTimes
        result = 31 * result + tag.hashCode()
        result = 31 * result + reportLabel.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NegativeFeedbackToast) return false

        if (toastStr != other.toastStr) return false
        if (monitorTime != other.monitorTime) return false
        if (tag != other.tag) return false
if (reportLabel != other.reportLabel) return false

        return true
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("NegativeFeedbackToast(")
        sb.append("toastStr=")
        sb.append(toastStr)
        sb.append(", ")
        sb.append("monitorTime=")
        sb.append(monitorTime)
        sb.append(", ")
        sb.append("showTimes=")
        sb.append(showTimes)
        sb.append(", ")
        sb.append("tag=")
        sb.append(tag)
        sb.append(", ")
        sb.append("reportLabel=")
        sb.append(reportLabel)
        sb.append(")")
        return sb.toString()
    }
}
