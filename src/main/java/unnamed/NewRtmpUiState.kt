/*
 * The start-live screen's bottom bar: while living only the stop button shows; otherwise the
 * direct and cloud buttons with their enabled looks, the cloud's blocked tip and the hint line.
 */
package unnamed

data class NewRtmpUiState(
    val living: Boolean,
    val showDirect: Boolean,
    val directActive: Boolean,
    val showCloud: Boolean,
    val cloudClickable: Boolean,
    val cloudEnabled: Boolean,
    val cloudBlockedTip: String?,
    val hint: String?,
    val hintHighlighted: Boolean,
)
