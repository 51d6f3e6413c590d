/*
 * Immutable value of aspect, effect width and effect id; hashCode and toString start from
 * effectId, while equality still compares all three fields.
 */
package unnamed

data class TextProperty(
    val aspect: Float,
    val effectWidth: Float,
    val effectId: Int
) {
    override fun hashCode(): Int {
        var result = effectId.hashCode()
        result = result * 31 + aspect.hashCode()
        return result * 31 + effectWidth.hashCode()
    }

    override fun toString(): String =
        "TextProperty(effectId=$effectId, aspect=$aspect, effectWidth=$effectWidth)"
}
