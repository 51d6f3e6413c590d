/*
 * Suspends while collecting configFlow, and every emission updates this manager's widget effect.
 */
package com.yy.yycampro.home.main.beauty.effect

import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils

private suspend fun UnicastEffectManager.observeWidgetConfig() {
    PublessConfigUtils.configFlow
        .collect(WidgetConfigCollector(this))
}
