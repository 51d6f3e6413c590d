/*
 * Shared state of the gesture debug overlay: the main-thread handler its show and hide tasks are
 * posted to, whether it is shown, when it was last refreshed, and the cached environment check.
 * GestureDebugFlagCache keeps the overlay pref once it has been read.
 */
package com.yy.yycampro.home.main.resourcelibrary.gestureevent

import android.os.Handler
import android.os.Looper

object GestureDebugState {
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    @Volatile
    var overlayShown = false

    @JvmField
    var lastLogTime = 0L

    @JvmField
    var testEnvFlag: Boolean? = null
}

object GestureDebugFlagCache {
    @JvmField
    var overlayFlag: Boolean? = null
}
