/*
 * Tells which vendor ROM the device runs, by manufacturer/brand, for the vendor settings that
 * hide the navigation bar: Huawei's "navigationbar_is_min", Xiaomi's "force_fsg_nav_bar" and
 * vivo's "navigation_gesture_on".
 */
package unnamed

import android.os.Build
import java.util.Locale

object RomUtils {
    @JvmField val NAV_BAR_MIN_ROM = arrayOf("huawei")
    @JvmField val FORCE_FSG_NAV_BAR_ROM = arrayOf("xiaomi")
    @JvmField val NAV_GESTURE_ROM = arrayOf("vivo")

    class RomInfo(val name: String)

    /** The first known vendor matching the manufacturer or brand; else the manufacturer itself. */
    @JvmStatic
    fun current(): RomInfo {
        val maker = (Build.MANUFACTURER ?: "").lowercase(Locale.US)
        val brand = (Build.BRAND ?: "").lowercase(Locale.US)
        val known = listOf(NAV_BAR_MIN_ROM, FORCE_FSG_NAV_BAR_ROM, NAV_GESTURE_ROM).map { it[0] }
        return RomInfo(known.firstOrNull { it == maker || it == brand } ?: maker)
    }
}
