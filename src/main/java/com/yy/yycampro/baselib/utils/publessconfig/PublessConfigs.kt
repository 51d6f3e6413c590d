/*
 * Holds a flat set of optional text settings that kotlinx.serialization can decode. Because each
 * field defaults to null, input that lacks a key still decodes, and that field stays null.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import kotlinx.serialization.Serializable

/**
 * With every field defaulted, decoding an empty object gives an instance whose fields are all
 * null.
 */
@Serializable
data class PublessConfigs(
    val force_update_for_andorid: String? = null,
    val device_blacklist_config: String? = null,
    val device_blacklist: String? = null,
    val me: String? = null,
    val JsBridgeDomain: String? = null,
    val LogReport: String? = null,
    val widgets: String? = null,
    val RtmpOpenConfig: String? = null,
    val login_country_code: String? = null,
    val materiallib: String? = null,
    val cloud_target_config: String? = null,
    val camera_mode: String? = null,
    val push_subcribe_channel: String? = null,
)
