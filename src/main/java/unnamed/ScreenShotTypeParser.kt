/*
 * Maps a format string to a ScreenShotType. Matching is exact and case-sensitive, so anything
 * other than "png" or "jpg" yields UNKNOWN.
 */
package unnamed

import com.yy.yycampro.home.main.beauty.user.ScreenShotType

object ScreenShotTypeParser {
    @JvmStatic
    fun parseScreenShotType(type: String): ScreenShotType {
        return when (type) {
            "png" -> ScreenShotType.PNG
            "jpg" -> ScreenShotType.JPG
            else -> ScreenShotType.UNKNOWN
        }
    }
}
