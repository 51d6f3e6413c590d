package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep

/**
 * The decrypted answer to a use-encrypted-resource query: the use info of an effect's primary and
 * secondary packs.
 */
@Keep
data class UseEncryResourceResp(
    val resourceUseInfo: ResourceUseInfo?,
    val resourceUseInfo2: ResourceUseInfo?
)
