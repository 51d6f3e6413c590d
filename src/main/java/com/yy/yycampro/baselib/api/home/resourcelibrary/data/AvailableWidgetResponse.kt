/*
 * A response model marked for both Gson and kotlinx.serialization, holding a code, a message and a
 * mutable data list that defaults to empty.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary.data

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class AvailableWidgetResponse(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    var data:List<WidgetData> = emptyList()
)
