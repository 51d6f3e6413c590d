/*
 * Level limit types of an effect: 0 none, 1 minimum level, 2 use count, 3 count and minimum level,
 * 4 count or minimum level. Every type that involves a minimum level locks the effect by level.
 */
package unnamed

object LevelLockChecker {
    fun isLevelLocked(levelLimitType: Int): Boolean = levelLimitType == 1 || levelLimitType == 3 || levelLimitType == 4
}
