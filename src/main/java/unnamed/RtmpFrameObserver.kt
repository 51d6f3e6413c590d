/*
 * Forwards encoded video frames to the Ultron manager for both RTMP and SRT publishing, but only
 * while this observer's owner token is the manager's active owner. With debug logging on, it also
 * collects timestamp differences and per-second frame counts into buffers shared on the manager,
 * and logs them in batches of 20. A frame is sent only when a publish is active and the video
 * metadata size matches the encoder size.
 */
package unnamed

import android.os.SystemClock
import com.pelmezo.livesdk.video.IVideoEncodedFrameObserver
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveManager
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import tv.athena.klog.api.KLog

class RtmpFrameObserver(
    private val liveManager: RtmpLiveManager,
    private val ownerToken: Any
) : IVideoEncodedFrameObserver() {

    override fun onVideoEncodedFrame(
        encodedBuffer: ByteArray?,
        bufferLength: Int,
        sps: ByteArray,
        spsLen: Long,
        dts: Long,
        encodeType: Int,
        bufferType: Int,
        isKeyFrame: Boolean,
        metaData: ByteArray,
        metaDataLength: Int
    ) {
        // Compared by identity, so an observer whose token is not the current activeOwner drops
        // every frame, including its debug sampling.
        if (liveManager.activeOwnerToken !== ownerToken) {
            return
        }

        if (RtmpLiveManager.isEncodeLogEnabled()) {
            LogUtil.logWithValue(
                bufferLength,
                "onVideoEncodedFrame dts_vs_lastAudioTs(20) len = ",
                "RtmpLiveManager"
            )
            // Each frame adds dts minus the manager's lastUpdateTime; after 20 samples, the list
            // and its average are logged and the list is cleared.
            val diff = (dts - liveManager.lastUpdateTime).toInt()
            liveManager.readyItems.add(diff)
            if (liveManager.readyItems.size >= 20) {
                val avg = if (liveManager.readyItems.isNotEmpty()) {
                    liveManager.readyItems.average()
                } else {
                    0.0
                }
                val samples = liveManager.readyItems.joinToString()
                TextUtils2.logInfo(
                    "onVideoEncodedFrame dts_vs_lastAudioTs(20) samples=",
                    samples,
                    " avg=",
                    String.format("%.1f", avg),
                    "RtmpLiveManager"
                )
                liveManager.readyItems.clear()
            }
            // 每秒统计一次帧数
            val fpsSamples = liveManager.fpsSamples
            val now = SystemClock.elapsedRealtime()
            // The FPS window starts lazily at the first frame seen while logging is on.
            if (liveManager.fpsWindowStart == 0L) {
                liveManager.fpsWindowStart = now
            }
            val frames = ++liveManager.frameCount
            // Once at least 1000 ms have passed, the frame count for that window is stored and the
            // window restarts; 30 frames in a window gives a sample of 30, and 20 samples are
            // logged together.
            if (now - liveManager.fpsWindowStart >= 1000L) {
                fpsSamples.add(frames)
                if (fpsSamples.size >= 20) {
                    KLog.i("RtmpLiveManager", "onVideoEncodedFrame FPS samples=" + fpsSamples.joinToString())
                    fpsSamples.clear()
                }
                liveManager.frameCount = 0
                liveManager.fpsWindowStart = now
            }
        }

        if (RtmpLiveManager.isEncodeLogEnabled()) {
            val metaWidth = liveManager.videoMeta?.width
            val metaHeight = liveManager.videoMeta?.height
            LogUtil.logDimensions(
                liveManager.encoderWidth,
                liveManager.encoderHeight,
                "x",
                "RtmpLiveManager",
                StringBuilder("checkWithAndHeight videoMeta=").append(metaWidth).append("x").append(metaHeight)
                    .append(" encoder=")
            )
        }
        // 视频元数据尺寸需与编码器尺寸一致，startLiveType 为 1 时不校验
        val ret = if (liveManager.videoMeta != null) {
            // A null videoMeta yields false, so no frame is forwarded until metadata exists.
            val service = liveManager.providers.startWayService.invoke()
            if (service?.currentStartLiveType?.value != 1) {
                liveManager.videoMeta?.width == liveManager.encoderWidth &&
                    liveManager.videoMeta?.height == liveManager.encoderHeight
            } else {
                true
            }
        } else {
            false
        }

        val running: Boolean = liveManager.hasActivePublisher()

        // Both an active publish and a passing size check are required before anything is sent.
        if (running && ret) {
            // bufferType 1 becomes 2 and 2 becomes 3; any other value becomes 0.
            val encodeTypeInt = when (bufferType) {
                1 -> 2
                2 -> 3
                else -> 0
            }

            // Frames with any encodeType other than 0, 1, 2 or 4 are dropped.
            if (encodeType == 0 || encodeType == 1 || encodeType == 2 || encodeType == 4) {
                val dtsInt = dts.toInt()
                val spsLenInt = spsLen.toInt()
                val ownerToken = this.ownerToken

                val ultronManager = liveManager.ultronManager()

                // Without an Ultron manager the frame is silently skipped.
                if (ultronManager != null) {
                    // The same frame is handed over twice, once for RTMP with a final argument of
                    // 0 and once for SRT with 1, each with this observer's owner token.
                    liveManager.runWithCurrentOwner(
                        PublishProtocol.RTMP, ownerToken,
                        UltronFrameSender(ultronManager, encodeTypeInt, encodeType, dtsInt, spsLenInt, sps, bufferLength, encodedBuffer, 0)
                    )
                    liveManager.runWithCurrentOwner(
                        PublishProtocol.SRT, ownerToken,
                        UltronFrameSender(ultronManager, encodeTypeInt, encodeType, dtsInt, spsLenInt, sps, bufferLength, encodedBuffer, 1)
                    )
                }
            }
        }
    }
}
