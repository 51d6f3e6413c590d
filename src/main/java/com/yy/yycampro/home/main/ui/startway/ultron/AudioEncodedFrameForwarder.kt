/*
 * Copies Thunder's encoded audio into an AudioFrame and hands it to owner.host for the pending PC
 * cid. Frames are dropped when this forwarder's token is stale, no audio state is pending, the PC
 * link is not Connected or the cid is no longer current.
 */
package com.yy.yycampro.home.main.ui.startway.ultron

import com.pelmezo.livesdk.audio.IAudioEncodedFrameObserver
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import java.nio.ByteBuffer
import kotlin.math.min
import unnamed.AudioFrame

/** Thunder 编码音频帧转发；丢弃 token 已过期的回调。 */
class AudioEncodedFrameForwarder(
    val owner: PcLiveMessageUtils,
    val token: Any,
) : IAudioEncodedFrameObserver() {

    override fun onAudioEncodedFrame(
        buffer: ByteBuffer,
        size: Int,
        format: Int,
        channels: Int,
        timestamp: Long,
        flags: Int,
    ) {
        if (owner.audioState.token !== token) return
        val validState = owner.pendingAudioState.get() ?: return
        if (StartModeRepo.get().pcLiveController.liveState.value != PCLiveState.Connected) return
        if (!validState.isCurrentCid()) return
        // duplicate leaves the caller's buffer position unchanged. At most the remaining bytes are
        // copied: a size of 1024 with 800 remaining copies 800.
        val dup = buffer.duplicate()
        val bytes = min(size, dup.remaining())
        if (bytes <= 0) return
        val tmp = ByteArray(bytes)
        dup.get(tmp, 0, bytes)
        val frame = AudioFrame().apply {
            this.sampleRate = format
            this.channels = channels
            this.flags = flags
            this.timestamp = timestamp
            this.length = bytes
            this.data = tmp
        }
        // The token is checked again after the copy, so a frame is dropped if the forwarder was
        // replaced in the meantime.
        if (owner.audioState.token !== token) return
        // The send goes ahead only while this forwarder's token is current and the cid is
        // still the live connection's.
        owner.host(
            validState.cid,
            frame,
        ) { owner.audioState.token === token && validState.isCurrentCid() }
    }
}
