/*
 * Immutable record of a resource's status, URL, two keys and MD5 checksum.
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep

@Keep
data class ResourceUseInfo(
    val status: Int,
    val url: String,
    val internalKey: String,
    val externalKey: String,
    val md5: String,
)
