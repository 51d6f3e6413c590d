/*
 * Holds a body effect's id, name and md5 with its current parameters, which updateUseParams logs
 * and publishes through the useParams state flow so collectors see the latest map.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class BodyEffect(
    val ovoId: Int,
    val ovoName: String,
    val md5: String,
) {
    val useParams = MutableStateFlow<Map<String, Any>>(emptyMap())

    suspend fun updateUseParams(params: Map<String, Any>) {
        BeautyLog.logInfo(
            "BodyEffect",
            "[updateUseParams] ovoName=$ovoName, ovoId=$ovoId, md5=$md5, size=${params.size}, hash=${hashCode()}, params:$params"
        )
        this.useParams.emit(params)
    }

    override fun toString(): String =
        "BodyEffect(ovoId=${ovoId}, ovoName=${ovoName}, md5=${md5}, useParams=${useParams.value})"
}
