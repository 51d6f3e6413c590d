/*
 * Zoom setting whose version defaults to the creation time in milliseconds, so equal zoom values
 * created at different times differ under equals.
 */
package unnamed

import com.yy.yycampro.home.main.ui.bottom.ZoomName

data class ZoomValue (
    val zoomValue: Float,
    val version: Long = System.currentTimeMillis(),
    val zoomName: ZoomName = ZoomName.CUSTOM,
) {
    override fun toString(): String = "Zoom(zooValue=$zoomValue, version=$version, name=$zoomName)"
}
