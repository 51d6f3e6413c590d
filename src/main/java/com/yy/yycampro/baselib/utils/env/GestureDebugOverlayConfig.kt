package com.yy.yycampro.baselib.utils.env

import kotlin.jvm.Volatile

/**
 * 手势调试叠层开关配置。
 */
object GestureDebugOverlayConfig {
    /** `null` 表示未显式设置 */
    @JvmField
    @Volatile
    var overlayEnabled: Boolean? = null
}
