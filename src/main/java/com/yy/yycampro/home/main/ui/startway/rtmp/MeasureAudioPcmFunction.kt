/*
 * Builds an AudioPcmLevels record from the audio buffer's position, limit, remaining count and
 * byte order. It always reports status UNAVAILABLE_UNSUPPORTED_PCM_FORMAT. It only reads the
 * buffer's indices, so the caller's position is not moved.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import java.nio.ByteBuffer

import unnamed.AudioPcmFormat
import unnamed.AudioPcmLevels

object MeasureAudioPcmFunction {

    operator fun invoke(pcmFormat: AudioPcmFormat, audioBuffer: ByteBuffer): AudioPcmLevels {
        audioBuffer.duplicate()
        val position = audioBuffer.position()
        val limit = audioBuffer.limit()
        val remaining = audioBuffer.remaining()
        val order = audioBuffer.order().toString()

        // Copies the buffer state read above; for example, position 0 and limit 4096 record 4096
        // remaining.
        val initial = AudioPcmLevels(
            status = "UNAVAILABLE",
            sourceBufferPosition = position,
            sourceBufferLimit = limit,
            sourceBufferRemaining = remaining,
            sourceBufferOrder = order,
        )

        // Every call ends here with this status, whatever the format or buffer contents.
        return initial.copy(
            status = "UNAVAILABLE_UNSUPPORTED_PCM_FORMAT",
        )
    }
}
