/*
 * Holds a body effect's id, name and md5 with its current parameters, which updateUseParams logs
 * and publishes through the useParams state flow so collectors see the latest map.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class BodyEffect(
    effectId: Int,
    effectName: String,
    effectMD5: String,
) {
    val ovoId: Int = effectId
    val ovoName: String = effectName
    val md5: String = effectMD5
    val useParams = MutableStateFlow<Map<String, EffectParam>>(emptyMap())

    suspend fun updateUseParams(params: Map<String, EffectParam>) {
        BeautyLog.logInfo(
            "BodyEffect",
            "[updateUseParams] ovoName=$ovoName, ovoId=$ovoId, md5=$md5, size=${params.size}, hash=${hashCode()}, params:$params"
        )
        this.useParams.emit(params)
    }

    override fun toString(): String =
        "BodyEffect(ovoId=${ovoId}, ovoName=${ovoName}, md5=${md5}, useParams=${useParams.value})"
}
