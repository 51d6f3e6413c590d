/*
 * Holds a customer service toggle; enable and override_url have no defaults, unlike override_name.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import kotlinx.serialization.Serializable

@Serializable
data class CustomerService(
    val override_name: String? = null,
    val enable: Boolean,
    val override_url: String?
)
