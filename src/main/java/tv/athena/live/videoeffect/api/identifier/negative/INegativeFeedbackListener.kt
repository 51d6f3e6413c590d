/*
 * Callback contract that delivers blur, orientation score and face-position results together as
 * one mutable data object.
 */
package tv.athena.live.videoeffect.api.identifier.negative

interface INegativeFeedbackListener{
    fun onIdentifyNegativeFeedback(data: NegativeFeedbackData)

    /**
     * 消极反馈数据
     * @param fuzzyType 模糊状态
     * @param detectionScore 翻转置信度
     * @param facePosition 位置状态
     */
    data class NegativeFeedbackData(var fuzzyType: Int = 0, var detectionScore: Float = 0f, var facePosition: Int = 0)
}
