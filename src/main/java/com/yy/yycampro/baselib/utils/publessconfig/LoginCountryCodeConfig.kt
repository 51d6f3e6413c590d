/*
 * Holds the list of login country entries, which is null when missing.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import kotlinx.serialization.Serializable

@Serializable
data class LoginCountryCodeConfig(
    val countries: List<LoginCountryCode>? = null
)
