/*
 * The gesture debug overlay switch, kept in GestureDebugOverlayConfig (null until set).
 */
package unnamed

import com.yy.yycampro.baselib.utils.env.GestureDebugOverlayConfig

object GestureDebugOverlay {
    var overlayFlag by GestureDebugOverlayConfig::overlayEnabled
}
