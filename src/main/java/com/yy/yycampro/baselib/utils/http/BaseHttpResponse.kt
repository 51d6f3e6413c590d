/*
 * Generic JSON envelope for HTTP replies; a field absent from the JSON gets its default: code 0,
 * message "", data null.
 */
package com.yy.yycampro.baselib.utils.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BaseHttpResponse<T>(
    /**
     * 返回码
     */
    @SerialName("code")
    val code: Int? = 0,
    @SerialName("message")
    val message: String? = "",
    @SerialName("data")
    val data: T? = null,
)
