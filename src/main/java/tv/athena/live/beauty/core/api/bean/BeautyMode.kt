package tv.athena.live.beauty.core.api.bean

/**
 * The host's beauty mode; it picks resource adapters, user config handlers and panel variants.
 */
enum class BeautyMode {
    Default,
    Primary,
    Legacy,
    Standard,
    Natural,
    FullScreen,
    MODE_NEW,
    BDGASSIST,
    BEAUTY_MODE_ONLY;

    companion object {
        /** The name hosts use for [Default]. */
        @JvmField
        val DefaultMode = Default
    }
}
