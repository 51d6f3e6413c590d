/*
 * Holds an optional SCLogConfig, which Gson reads from the JSON key "SCLog" and which defaults to
 * null.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class LogReportWrapper(
    @SerializedName("SCLog")
    val scLog: SCLogConfig? = null,
)
