/*
 * Serializable record; both fields have defaults, so missing fields decode as 0 and null.
 */
package com.yy.yycampro.home.impl.privacy

import kotlinx.serialization.Serializable

@Serializable
data class DeviceBlacklistData(
    val device_allowed: Int = 0,
    val message_key: String? = null
)
