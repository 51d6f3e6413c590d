/*
 * Groups the "me" section config: extra links and customer service details, each left null when
 * absent.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Gson maps the capitalised keys AdditionLinks and CustomerService onto these fields.
 */
@Serializable
data class MeConfig(
    @SerializedName("AdditionLinks")
    val additionList: List<AdditionLink>? = null,
    @SerializedName("CustomerService")
    val customerService: CustomerService? = null
)
