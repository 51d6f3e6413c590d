/*
 * Carries the material library's market page value read from config JSON.
 */
package com.yy.yycampro.baselib.utils.publessconfig

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Gson fills marketPage from the "marketpage" key; a missing key leaves it null.
 */
@Serializable
data class MaterialLibConfig (
    @SerializedName("marketpage")
    val marketPage: Int? = null
)
