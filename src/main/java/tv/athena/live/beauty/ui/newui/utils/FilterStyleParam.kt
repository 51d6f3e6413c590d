package tv.athena.live.beauty.ui.newui.utils

/**
 * The last values of a filter or style effect: the filter strength and the makeup transparency.
 */
data class FilterStyleParam(val value: Float?, val transparency: Float?)
