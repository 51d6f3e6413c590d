package unnamed

/** dp to whole pixels with the system display metrics, for the pay UI's grids. */
object DimensionConverter {
    @JvmStatic
    fun dpToPx(dp: Int): Int = DisplayUtils.dpToPxInt(dp)

    @JvmStatic
    fun convert(dp: Int): Int = dpToPx(dp)
}
