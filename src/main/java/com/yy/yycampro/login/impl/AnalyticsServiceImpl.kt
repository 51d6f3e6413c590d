/*
 * Analytics over the app's statistics reporting: while collection is enabled, each event goes out
 * with its parameters plus the user id and user properties set so far. Nothing is sent before the
 * privacy agreement turns collection on.
 */
package com.yy.yycampro.login.impl

import com.yy.yycampro.baselib.api.analytics.IAnalyticsService
import com.yy.yycampro.baselib.utils.HiidoReportUtils
import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

class AnalyticsServiceImpl : IAnalyticsService {

    @Volatile
    private var enabled = false

    @Volatile
    private var userId: String? = null

    private val userProperties = ConcurrentHashMap<String, String>()

    override fun logEvent(name: String, params: Map<String, Any>?) {
        if (!enabled) return
        val props = HashMap<String, Any?>(userProperties)
        userId?.let { props["user_id"] = it }
        params?.let { props.putAll(it) }
        runCatching { HiidoReportUtils.reportEvent(name, props) }
            .onFailure { KLog.w(TAG, "logEvent $name failed: ${it.message}") }
    }

    override fun setUserId(userId: String?) {
        this.userId = userId
    }

    override fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
    }

    override fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        KLog.i(TAG, "setAnalyticsCollectionEnabled $enabled")
        this.enabled = enabled
    }

    private companion object {
        const val TAG = "AnalyticsServiceImpl"
    }
}
