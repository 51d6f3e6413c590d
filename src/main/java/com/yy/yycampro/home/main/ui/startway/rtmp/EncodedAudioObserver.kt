/*
 * Receives each encoded audio frame from the engine and forwards it to the RTMP and SRT publishes
 * of the session that created it. While the shared audio probe is armed or sampling for this
 * observer's identity, each frame is recorded as a slot, and the slot is later filled with a
 * SHA-256 digest of the payload. When the codec, channel count or sample rate changes, it rebuilds
 * audio and video metadata and sends it to both protocols before the packet goes out. Optional
 * logging collects timestamp gaps and writes them in batches of twenty.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import com.pelmezo.livesdk.audio.IAudioEncodedFrameObserver
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.home.impl.thunder.texture.api.CanvasSize
import com.yy.yycampro.home.main.ui.bottom.VideoFPS
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol

import java.nio.ByteBuffer
import java.security.MessageDigest

import tv.athena.klog.api.KLog

import unnamed.AudioObserverIdentity
import unnamed.AudioPacketSample
import unnamed.AudioProbeHolder
import unnamed.AudioPublishIdentity
import unnamed.VideoMeta

class EncodedAudioObserver(
    val session: RtmpLiveManager,
    val token: Any,
    val armedMarker: AudioObserverIdentity
) : IAudioEncodedFrameObserver() {

    override fun onAudioEncodedFrame(
        buf: ByteBuffer,
        length: Int,
        codec: Int,
        channels: Int,
        ts: Long,
        samplesPerSec: Int,
    ) {
        // The token is compared by reference, so an observer from an earlier start stops doing any
        // work once a newer start has replaced activeOwnerToken.
        if (session.activeOwnerToken !== token) {
            return
        }
        var audioPacketLabel: AudioTimestampProbe.Token? = null
        val observerIdentity = armedMarker
        AudioProbeHolder.probe.let { probe ->
            if (probe.state == "ARMED" || probe.state == "SAMPLING") {
                // This is read before anything consumes the buffer, so it is the full payload size
                // available to this call.
                val mark = buf.remaining()
                val publishKeys = mutableListOf<AudioPublishIdentity>()
                // A protocol counts as a publish key only when resolvePublishId returns something
                // other than -1, and sampling below needs at least one key.
                val rtmpPublishId = session.usablePublishIdOf(PublishProtocol.RTMP)
                val srtPublishId = session.usablePublishIdOf(PublishProtocol.SRT)
                if (rtmpPublishId != -1) {
                    publishKeys.add(AudioPublishIdentity("RTMP", rtmpPublishId))
                }
                if (srtPublishId != -1) {
                    publishKeys.add(AudioPublishIdentity("SRT", srtPublishId))
                }
                synchronized(probe.lock) {
                    // Everything is checked again under the lock because the state, the session
                    // claim or the keys may have changed since the unlocked check above.
                    if ((probe.state == "ARMED" || probe.state == "SAMPLING") && probe.session == observerIdentity && publishKeys.isNotEmpty()) {
                        val elapsed = probe.clock()
                        if (probe.state == "ARMED") {
                            probe.lastTimestamp = elapsed
                            probe.state = "SAMPLING"
                            // currentKey is set only when exactly one protocol is publishing; if
                            // both RTMP and SRT are active, singleOrNull gives null.
                            probe.publishIdentity = publishKeys.singleOrNull()
                        }
                        // 比较结果未被使用
                        probe.publishIdentity?.let { publishKeys == listOf(it) }
                        // The window is measured in probe.clock() units from the first sampled
                        // frame: once 3000000000 units have passed, the probe leaves SAMPLING and
                        // records no more slots.
                        if (probe.state == "SAMPLING" && elapsed - probe.lastTimestamp >= 3000000000L) {
                            probe.state = "TIME_LIMIT"
                        }
                        if (probe.state == "SAMPLING") {
                            // The slot index is also the sequence number, so the token built from
                            // it can later find this exact slot with probe.slots[sequence].
                            val nextSequence = probe.slots.size
                            val previousPacket = probe.slots.lastOrNull()
                            // For the first slot this is null; otherwise it is the gap from the
                            // previous slot's timestamp, e.g. a previous ts of 1000 and a current
                            // ts of 1023 give 23.
                            val totalAccumulatedCaptureTimestampBytes = if (previousPacket != null) ts - previousPacket.captureTimestamp else null
                            val publishKeyList = publishKeys.toList()
                            val totalAccumulatedBytes = nextSequence
                            val observedCaptureTimestampUnit = null
                            val audioPayloadCaptureStatus = "UNAVAILABLE_NOT_COPIED"
                            probe.slots.add(
                                AudioPacketSample(
                                    totalAccumulatedBytes,
                                    elapsed,
                                    ts,
                                    totalAccumulatedCaptureTimestampBytes,
                                    codec,
                                    channels,
                                    samplesPerSec,
                                    length,
                                    mark,
                                    publishKeyList,
                                    observedCaptureTimestampUnit,
                                    audioPayloadCaptureStatus,
                                    emptyList()
                                )
                            )
                            // Filling the 256th slot ends sampling, so the probe never holds more
                            // than 256 entries.
                            if (probe.slots.size == 256) {
                                probe.state = "PACKET_LIMIT"
                            }
                            audioPacketLabel = AudioTimestampProbe.Token(nextSequence)
                        }
                    }
                }
            }
        }
        if (RtmpLiveManager.isEncodeLogEnabled()) {
            val lastTs = session.lastUpdateTime
            if (lastTs != 0L) {
                // The gap is cut to Int; e.g. timestamps 1977 then 2000 add 23. Because a
                // lastUpdateTime of 0 is skipped, the first frame only sets the baseline.
                val diff = (ts - lastTs).toInt()
                session.pendingItems.add(diff)
                // Gaps are logged in groups of twenty and the list is then cleared, so it does not
                // grow without limit.
                if (session.pendingItems.size >= 20) {
                    KLog.i(
                        "RtmpLiveManager",
                        "onAudioEncodedFrame dtsDiff(20) samples=" + session.pendingItems.joinToString()
                    )
                    session.pendingItems.clear()
                }
            }
            session.lastUpdateTime = ts
        }

        // The probe sampling and gap logging above still run when nothing is publishing; only the
        // metadata update, buffer copy, digest and dispatch are skipped.
        if (!session.hasActivePublisher()) {
            return
        }

        val cacheRtmpId = session.cachedRtmpId
        val cacheSrtId = session.cachedSrtId
        val cacheCaptureId = session.cachedCaptureId

        // The cached fields keep the last codec, channel count and sample rate seen. Any
        // difference, including on the first frame if the cached values differ from the frame's,
        // triggers a metadata rebuild.
        val paramsChanged =
            cacheRtmpId != codec || cacheSrtId != channels || cacheCaptureId != samplesPerSec

        if (paramsChanged) {
            KLog.i(
                "RtmpLiveManager",
                "onAudioEncodedFrame params changed: " +
                        "codec=$codec(old=$cacheRtmpId), " +
                        "channels=$channels(old=$cacheSrtId), " +
                        "samplesPerSec=$samplesPerSec(old=$cacheCaptureId)"
            )

            session.cachedRtmpId = codec
            session.cachedSrtId = channels
            session.cachedCaptureId = samplesPerSec

            val c = session.providers
            val isScreenMode =
                c.startWayService.invoke()?.getCurrentStartLiveType()?.value == 1
            val currentFps = session.thunderApi()?.getCurrentFps()
            val fps = currentFps

            val videoMeta: VideoMeta.VideoInfo
            var videoMetaInfoWidth: Int
            var videoMetaInfoHeight: Int
            if (isScreenMode) {
                // 屏幕录制模式：只参考横竖屏的配置，帧率固定为 20
                val screenRecordService = c.screenRecordService.invoke()
                val canvasSize = if (screenRecordService?.isScreenRecordLandscape() == true) {
                    // In screen mode only the orientation setting matters, so the size always
                    // comes from one of two fixed canvas presets.
                    CanvasSize.LANDSCAPE
                } else {
                    CanvasSize.DEFAULT_PORTRAIT
                }

                videoMetaInfoWidth = canvasSize.width
                videoMetaInfoHeight = canvasSize.height
                val bitRate = 4000
                videoMeta = VideoMeta.VideoInfo(
                    width = videoMetaInfoWidth,
                    height = videoMetaInfoHeight,
                    bitRate = bitRate,
                    fps = 20
                )
                KLog.i(
                    "RtmpLiveManager",
                    "updateAudioMetaData screen record mode, canvasSize=$canvasSize"
                )
            } else {
                // 摄像头模式：使用 ThunderApi 实际出图分辨率
                val currentVideoResolution = session.thunderApi()?.getCurrentVideoResolution()
                // When the Thunder API is missing, orientation 0 is used; its resolution is then
                // null and the 720x1280 fallback below applies.
                val captureOrientation = session.thunderApi()?.getVideoCaptureOrientation() ?: 0
                val actualWidth = currentVideoResolution?.getActualWidth(captureOrientation)
                val actualHeight = currentVideoResolution?.getActualHeight(captureOrientation)
                // 摄像头 fps 使用当前帧率，未知时取默认值
                videoMetaInfoWidth = actualWidth ?: 720
                videoMetaInfoHeight = actualHeight ?: 1280
                val bitRate = 4000
                videoMeta = VideoMeta.VideoInfo(
                    width = videoMetaInfoWidth,
                    height = videoMetaInfoHeight,
                    bitRate = bitRate,
                    fps = fps?.value ?: VideoFPS.DEFAULT.value
                )
                KLog.i(
                    "RtmpLiveManager",
                    "updateAudioMetaData camera mode, resolution=${actualWidth}x${actualHeight}"
                )
            }

            val audioSampleRate = 128

            // RTMP 与 SRT 使用相同的音频参数
            val audioMeta = VideoMeta.AudioInfo(
                audioSampleRate,
                channels,
                samplesPerSec
            )

            KLog.i(
                "RtmpLiveManager",
                "updateAudioMetaData audioMeta = $audioMeta, videoMeta = $videoMeta"
            )

            // With no ultronManager, no metadata is sent, but the cached parameters are already
            // updated, so no rebuild happens until they change again.
            session.videoMeta = videoMeta
            session.ultronManager()?.let {
                // The same metadata goes to both protocols, and runWithCurrentOwner is handed this
                // observer's token.
                session.runWithCurrentOwner(PublishProtocol.RTMP, token) { id ->
                    it.updateMetaData(id, audioMeta, videoMeta)
                }
                session.runWithCurrentOwner(PublishProtocol.SRT, token) { id ->
                    it.updateSrtMetaData(id, audioMeta, videoMeta)
                }
            }
        }

        // This copy takes every remaining byte and moves the buffer position to its limit; because
        // the buffer was not read above, it matches the earlier size.
        val mark = buf.remaining()
        val byteArray = ByteArray(mark)
        buf.get(byteArray)

        audioPacketLabel?.let { token ->
            val digestAvailable = length in 0..mark
            val capturedPayloadStatus = when {
                !digestAvailable -> "UNAVAILABLE_INVALID_LENGTH"
                length > 65536 -> "UNAVAILABLE_DIGEST_BUDGET"
                else -> "AVAILABLE"
            }
            val observedDigest = if (capturedPayloadStatus == "AVAILABLE") {
                val digest = MessageDigest.getInstance("SHA-256")
                digest.update(byteArray, 0, length)
                // Each byte is masked to 0..255 and written as two lowercase hex digits, giving a
                // 64-character string.
                digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xFF) }
            } else {
                null
            }
            AudioProbeHolder.probe.let { probe ->
                synchronized(probe.lock) {
                    // The slot is replaced by a copy holding the digest and status only if getSlot
                    // still returns it for this token's sequence.
                    probe.getSlot(token)?.let { currentSlot ->
                        probe.slots[token.sequence] =
                            currentSlot.copy(digest = observedDigest, payloadStatus = capturedPayloadStatus)
                    }
                }
            }
        }

        // The timestamp is cut to 32 bits for dispatch, while the probe and log above use the full
        // Long.
        val timestamp = ts.toInt()

        val label = audioPacketLabel
        session.ultronManager()?.let {
            // Both protocols get the same byte array and the same probe label, which is null when
            // this frame was not sampled; the probe times each push it is given a label for.
            session.runWithCurrentOwner(PublishProtocol.RTMP, token) { id ->
                AudioProbeHolder.probe.measure(label, "RTMP", id, length, timestamp) {
                    it.pushEncodedAudioFrame(id, false, codec, timestamp, timestamp, 0, null, length, byteArray)
                }
            }
            session.runWithCurrentOwner(PublishProtocol.SRT, token) { id ->
                AudioProbeHolder.probe.measure(label, "SRT", id, length, timestamp) {
                    it.pushSrtEncodedAudioFrame(id, false, codec, timestamp, timestamp, 0, null, length, byteArray)
                }
            }
        }
    }
}
