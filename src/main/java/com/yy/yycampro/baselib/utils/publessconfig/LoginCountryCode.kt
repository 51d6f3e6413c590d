/*
 * Describes one login country entry, and every field defaults to null when absent.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import kotlinx.serialization.Serializable

@Serializable
data class LoginCountryCode(
    val displayCode: String? = null,
    val name: String? = null,
    val udbCode: String? = null,
    val numberLengths: List<Int>? = null
)
