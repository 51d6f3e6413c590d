/*
 * Immutable holder for a guide screen's title, description, image resource and button text.
 * Equality compares all four fields, and hashCode folds them with multiplier 31 in the same order,
 * so equal instances hash alike.
 */
package unnamed

class GuideStartwayRes(
    val title: String,
    val desc: String,
    val imageRes: Int,
    val btnText: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GuideStartwayRes) return false

        if (title != other.title) return false
        if (desc != other.desc) return false
        if (imageRes != other.imageRes) return false
        if (btnText != other.btnText) return false

        return true
    }

    override fun hashCode(): Int = 31 * (31 * (31 * title.hashCode() + desc.hashCode()) + imageRes) + btnText.hashCode()

    override fun toString(): String {
        return "GuideStartwayRes(title=$title, desc=$desc, img=$imageRes, btnText=$btnText)"
    }
}
