/*
 * Receives encoder statistics; logging is gated on a RtmpLiveManager switch, while the width and
 * height of stream 0 are always pushed to the owner whatever that switch says.
 */
package unnamed

import com.yy.mediaframework.api.IYMFEncoderStatisticListener
import com.yy.mediaframework.api.YMFEncoderStatisticInfo
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveManager
import tv.athena.klog.api.KLog

/**
 * 编码参数监听：按需打印编码统计，并保存 streamId 为 0 的编码宽高
 */
class EncoderStatsListener(private val owner: RtmpLiveManager) : IYMFEncoderStatisticListener {
    override fun onEncoderStatistics(statistics: YMFEncoderStatisticInfo) {
        // The one-line message is built only when the switch is on, so disabled logging costs no
        // string work.
        if (RtmpLiveManager.isEncodeLogEnabled()) {
            val publisherId = owner.rtmpPublishId
            val streamId = statistics.mStreamId
            val encodeWith = statistics.mWidth
            val encoderHeight = statistics.mHeight
            val encoderRate = statistics.mBitRate
            val encoderFrameRate = statistics.mFrameRate
            val encoderType = statistics.mEncoderType

            val logMsg = buildString {
                append("observeEncoderStatistics publisherId = ").append(publisherId)
                append(", streamId = ").append(streamId)
                append(", encodeWith = ").append(encodeWith).append(", encoderHeight = ").append(encoderHeight)
                append(", encoderRate = ").append(encoderRate).append(", encoderFrameRate = ").append(encoderFrameRate)
                append(", encoderType = ").append(encoderType)
            }
            KLog.i("RtmpLiveManager", logMsg)
        }

        val streamId = statistics.mStreamId
        // Statistics from any other stream are logged at most and otherwise ignored.
        if (streamId != 0) {
            return
        }
        // Width goes to encoderWidth and height to encoderHeight, which the video observer compares
        // with the published size; each stream-0 report overwrites the previous values.
        owner.encoderWidth = statistics.mWidth
        owner.encoderHeight = statistics.mHeight
    }

}
