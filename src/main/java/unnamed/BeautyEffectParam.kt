/*
 * Holds one beauty effect's settings: its id, name, current value with a min/max range and step, a
 * server value, an operation type and extra JSON. It also renders them as a single debug string.
 */
package unnamed

public class BeautyEffectParam(
    // 唯一id,区分不同的妆容、美型、滤镜等
    val ovoId: Int,
    val name: String,
    // 参数名称
    val paramName: String?,
    // 实际值范围：minValue到maxValue
    val curValue: Float,
    // 最小值
    val minValue: Float,
    // 最大值
    val maxValue: Float,
    // 每一步的差值
    val delValue: Float,
    val severValue: Float?,
    // 操作类型，值为3时为调节类型
    val operationType: Int,
    val expandJson: String?
) {
    /**
     * Captured once during construction from the inherited hashCode. The class overrides neither
     * equals nor hashCode, so this is identity-based and tells apart instances with equal fields
     * in the log output.
     */
    private val hashcode: Int = hashCode()

    override fun toString(): String {
        val sb = StringBuilder()
        // isAdjustType is derived here and not stored: operationType 3 prints true and any other
        // value prints false. The label reads BeautyEffect, not the class name.
        sb.append("BeautyEffect(ovoId='")
            .append(ovoId).append("', name='").append(name).append("', paramName='").append(paramName)
            .append("', curValue=").append(curValue).append(", minValue=").append(minValue)
            .append(", maxValue=").append(maxValue).append(", delValue:").append(delValue)
            .append(", severValue=").append(severValue).append(", operationType:").append(operationType)
            .append(", isAdjustType=").append(operationType == 3)
            .append(", expandJson=").append(expandJson)
            .append(", hashcode=").append(hashcode).append(')')
        return sb.toString()
    }
}
