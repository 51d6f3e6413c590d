/*
 * Holds two fixed dialog rectangles, one for portrait and one for landscape, each given as
 * fractions of the screen rather than as pixel sizes.
 */
package unnamed

internal object ScreenRectPresets {
    /**
     * 竖屏中间位置
     */
    @JvmField
    val portraitRect = RectRatio(
        //左上角点 X轴、Y轴
        DialogUtils.dpIntToPx(22).toFloat() / DialogUtils.dpIntToPx(375),
        DialogUtils.dpIntToPx(134).toFloat() / DialogUtils.dpIntToPx(812),
        //宽、高
        DialogUtils.dpIntToPx(330).toFloat() / DialogUtils.dpIntToPx(375),
        DialogUtils.dpIntToPx(393).toFloat() / DialogUtils.dpIntToPx(812)
    )

    /**
     * 横屏中间位置
     */
    @JvmField
    val landscapeRect = RectRatio(
        //左上角点 X轴、Y轴
         DialogUtils.dpIntToPx(305).toFloat() / DialogUtils.dpIntToPx(812),
        DialogUtils.dpIntToPx(117).toFloat() / DialogUtils.dpIntToPx(375),
        //宽、高
         DialogUtils.dpIntToPx(387).toFloat() / DialogUtils.dpIntToPx(812),
        DialogUtils.dpIntToPx(237).toFloat() / DialogUtils.dpIntToPx(375)
    )
}
