package tv.athena.live.beauty.core

/**
 * Levels of level-limited effects: 1 is locked until the user reaches the level, 2 is time
 * limited.
 */
object LevelEffectType {
    const val LEVEL_LOCKED = 1
    const val TIME_LIMITED = 2

    fun isLevelLocked(level: Int?): Boolean = level == LEVEL_LOCKED
}
