package tv.athena.live.beauty.ui.newui.utils

/**
 * Whether the effect panel's one-time tip has been shown in this process.
 */
object EffectComponentTip {
    @Volatile
    var tipShown: Boolean = false
}
