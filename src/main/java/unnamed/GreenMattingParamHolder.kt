/*
 * Keeps two observable maps of green-matting parameters keyed by parameter name, one for segment
 * topics and one for background topics. Each update function logs and then emits a complete
 * replacement map into its flow, so collectors see whole snapshots and old entries are never
 * merged in. findCurUsingParam reads the current snapshot of whichever flow matches the topic type
 * id.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.component.matting.data.GreenMattingParam

class GreenMattingParamHolder {

      val segmentParams = MutableStateFlow<Map<String, GreenMattingParam>>(emptyMap())
      val bgParams = MutableStateFlow<Map<String, GreenMattingParam>>(emptyMap())

      fun findCurUsingParam(paramName: String, topicType: String): GreenMattingParam? {
        LogUtil.logWithTag(
             StringBuilder("[findCurUsingParamName] paramName:").append(paramName).append(", topicType:"), topicType,
            "GreenMattingUsingParams"
        )
        var targetParam: GreenMattingParam? = null
        // The topic type picks the map. A type matching neither id logs and returns null, and a
        // name missing from the chosen map also yields null.
        if (topicType == GreenMattingParam.ParamsType.SEGMENT.id) {
            targetParam = segmentParams.value[paramName]
        } else if (topicType == GreenMattingParam.ParamsType.BG.id) {
            targetParam = bgParams.value[paramName]
        } else {
            BeautyLog.logInfo("GreenMattingUsingParams", "[findCurUsingParamName] paramName:$paramName error type:$topicType")
            return null
        }

        BeautyLog.logInfo("GreenMattingUsingParams", "[findCurUsingParamName] paramName:$paramName, topicType:$topicType targetParam:$targetParam")
        return targetParam
    }

    suspend fun updateBgUseParams(params: Map<String, GreenMattingParam>) {
        BeautyLog.logInfo(
            "GreenMattingUsingParams",
            "[updateBgUseParams] size=${params.size}, hash=${hashCode()}, params:$params"
        )
        bgParams.emit(params)
    }

    suspend fun updateSegmentUseParams(params: Map<String, GreenMattingParam>) {
        BeautyLog.logInfo(
            "GreenMattingUsingParams",
            "[updateSegemntUseParams] size=${params.size}, hash=${hashCode()}, params:$params"
        )
        segmentParams.emit(params)
    }
}
