package tv.athena.live.beauty.component.matting.data

/**
 * How the green-screen key colour is chosen; type is the keyColorMode saved in the user config.
 */
enum class ColorOptType(val type: Int) {
    SET_GREEN(0),
    SET_BLUE(1),
    AI_GET_COLOR(2),
    AUTO_GET_COLOR(3),
    ONLY_GET_COLOR(4)
}
