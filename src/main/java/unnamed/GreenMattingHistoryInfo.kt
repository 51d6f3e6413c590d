/*
 * Green matting state kept in the user's config: the background last used and whether the
 * matting switch was on.
 */
package unnamed

data class GreenMattingHistoryInfo(
    val lastGreenMattingBgResId: Int? = null,
    val lastGreenMattingSwitch: Boolean? = null,
) {
    /** Whether green matting was on when the config was saved. */
    val isOpen: Boolean? get() = lastGreenMattingSwitch
}
