/*
 * Told when a streaming platform gets connected or is unbound.
 */
package com.yy.yycampro.baselib.api.home.platformauth

interface OnPlatformConnectChangeListener {
    fun onConnected(platform: String)
    fun onUnBind(platform: String)
}
