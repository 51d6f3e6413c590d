/*
 * Declares the analytics operations callers use for events with optional parameters, user identity
 * and properties, and turning collection on or off.
 */
package com.yy.yycampro.baselib.api.analytics

interface IAnalyticsService {

    /**
     * 记录事件
     */
    fun logEvent(name: String, params: Map<String, Any>? = null)

    /**
     * 设置用户id
     */
    fun setUserId(userId: String?)

    /**
     * 设置用户属性
     */
    fun setUserProperty(name: String, value: String?)

    /**
     * 设置是否开启收集
     */
    fun setAnalyticsCollectionEnabled(enabled: Boolean)
}
