/*
 * Holds green-matting usage figures. Its toString matches the generated form, except that
 * curBgResId is wrapped in single quotes.
 */
package unnamed

data class GreenMattingStatisticInfo(
    val totalUseTime: Long,
    val curBgResId: String,
    val curStartTime: Long,
    val curOpenGreenMatting: Boolean
) {
    override fun toString(): String {
        return "GreenMattingStatisticInfo(totalUseTime=$totalUseTime, curBgResId='$curBgResId', curStartTime=$curStartTime, curOpenGreenMatting=$curOpenGreenMatting)"
    }
}
