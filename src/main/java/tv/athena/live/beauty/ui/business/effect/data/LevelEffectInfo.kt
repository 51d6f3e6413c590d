package tv.athena.live.beauty.ui.business.effect.data

/**
 * The lock state of a level-limited effect: its level, effect id, seconds left on the lock and
 * an optional label.
 */
data class LevelEffectInfo(
    val level: Int,
    val effectId: String,
    val remainSeconds: Long,
    val text: String? = null
)
