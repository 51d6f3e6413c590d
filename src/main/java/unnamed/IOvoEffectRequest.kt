/*
 * Fetches beauty effect lists from the server: several types at once, one type, or the flat list.
 * Each answer is an ApiResult with the effect groups or the error.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.EffectGroup

interface IOvoEffectRequest {
    suspend fun fetchEffectListMulti(typeNames: List<String>): ApiResult<List<EffectGroup>?>

    suspend fun fetchEffectList(typeName: String): ApiResult<List<EffectGroup>?>

    suspend fun fetchFlatEffectList(targetType: String?): ApiResult<List<EffectGroup>?>
}

/** The effect config repositories and the channel configs hold the request under these names. */
typealias EffectDataSource = IOvoEffectRequest
typealias IChannelData = IOvoEffectRequest
typealias EffectRequest = IOvoEffectRequest
