/*
 * Collects config emissions and parses each one's widgets JSON with Gson into the manager's
 * widgetEffect.
 */
package com.yy.yycampro.home.main.beauty.effect

import com.google.gson.Gson
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigs
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.klog.api.KLog
import unnamed.TextUtils2

internal class WidgetConfigCollector(
    private val manager: UnicastEffectManager
) : FlowCollector<PublessConfigs?> {

    override suspend fun emit(value: PublessConfigs?) {
        // A null config or null widgets ends this emission and leaves widgetEffect untouched.
        val widgetsJson = value?.widgets ?: return
        try {
            val root = Gson().fromJson(widgetsJson, UnicastEffectManager.WidgetEffectRoot::class.java)
            // Only a non-null parsed widgetEffect replaces the field. A parse exception is logged
            // and keeps the previous value, and the log line shows the value either way.
            root?.widgetEffect?.let { manager.widgetEffect = it }
            KLog.i("UnicastEffectManager", "parseWidgetEffect: ${manager.widgetEffect}")
        } catch (e: Exception) {
            TextUtils2.logError("parseWidgetEffect error: ", e.message, "UnicastEffectManager")
        }
    }
}
