/*
 * Returns true for counts up to 5 and for every multiple of 30, for example 60.
 */
package unnamed

object TimeUtils {

    @JvmStatic
    fun isSampleTick(updateCount: Long): Boolean {
        return updateCount <= 5 || updateCount % 30 == 0L
    }
}
