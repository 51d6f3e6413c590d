/*
 * Pushes one encoded video frame to the Ultron manager under the publish id it is run with:
 * protocol 0 sends it to the RTMP publisher, 1 to the SRT one. The frame's dts also serves as its
 * pts, and sps goes as the codec config data.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.ultron.IUltronManager

class UltronFrameSender(
    private val ultronManager: IUltronManager,
    private val frameType: Int,
    private val codecId: Int,
    private val dts: Int,
    private val spsLen: Int,
    private val sps: ByteArray?,
    private val frameLen: Int,
    private val frame: ByteArray?,
    private val protocol: Int,
) : (Int) -> Unit {
    override fun invoke(publishId: Int) {
        if (protocol == 0) {
            ultronManager.pushEncodedVideoFrame(publishId, codecId, frameType, dts, dts, spsLen, sps, frameLen, frame)
        } else {
            ultronManager.pushSrtEncodedVideoFrame(publishId, codecId, frameType, dts, dts, spsLen, sps, frameLen, frame)
        }
    }
}
