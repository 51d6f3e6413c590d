/*
 * Holds optional full-size and thumbnail screenshot bytes; the type parameter is not stored.
 */
package unnamed

import com.yy.yycampro.home.main.beauty.user.ScreenShotType

class ScreenShotData(
    type: ScreenShotType,
    val fullBytes: ByteArray?,
    val thumbBytes: ByteArray?
)
