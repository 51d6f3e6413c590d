/*
 * Holds an optional minimum version string that is null when the field is absent.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import kotlinx.serialization.Serializable

@Serializable
data class ForceUpdateForAndroidData(
    val overseaMinVersion: String? = null
)
