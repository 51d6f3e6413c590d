/*
 * Watches the process lifecycle (ProcessLifecycleOwner) and tells YyCamActivityManager when the
 * app enters the foreground (first activity started) or the background (last activity stopped).
 */
package com.yy.yycampro.baselib.utils.appinfo

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class YyCamActivityManagerObserver : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        YyCamActivityManager.onAppForegroundChanged(true)
    }

    override fun onStop(owner: LifecycleOwner) {
        YyCamActivityManager.onAppForegroundChanged(false)
    }
}
