/*
 * Serializable config holding an enable flag, false unless given, and nested string maps.
 */
package com.yy.yycampro.home.impl.privacy

import kotlinx.serialization.Serializable

@Serializable
data class DeviceBlacklistConfig(
    val enable: Boolean = false,
    val content: Map<String, Map<String, String>>
)
