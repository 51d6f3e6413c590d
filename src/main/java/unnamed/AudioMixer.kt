/*
 * Takes PCM16 frames from several sources, turns each into 48 kHz interleaved stereo floats,
 * optionally DC-filters and level-corrects it per source, and buffers it as chunks in one
 * SourceQueue per source. enqueue is the producer side and each queue's pull is the consumer side,
 * which returns exactly the requested number of floats and pads with zeros. A queue plays only
 * after reaching a startup watermark, and fades in after every start or restart. Per-source work
 * is serialized on the SourceQueue's own monitor, while the map of queues is concurrent. The
 * mixer-wide gain, smoothedRms and rngState belong to normalize and nextDither, and clearAll
 * resets them.
 */
package unnamed

import java.io.FileOutputStream
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import tv.athena.klog.api.KLog

class AudioMixer {
    /**
     * The limit counts floats, not frames: 48000 × 2 = 96000 interleaved values, which is one
     * second of 48 kHz stereo once enqueue has normalized the audio.
     */
    val maxQueuedSamples = 48000 * 2
    /**
     * 480 × 2 × 4 = 3840 floats, which is 1920 stereo frames or 40 ms at 48 kHz; a queue must hold
     * this much before pull returns real audio.
     */
    val startupThresholdSamples = 480 * 2 * 4
    /**
     * Keyed by the frame's sourceId; enqueue creates entries lazily, and clearSource or clearAll
     * removes them.
     */
    val queues = ConcurrentHashMap<Long, SourceQueue>()
    /**
     * Guards the reset in clearAll and the inputDump swap in enqueue; per-source state uses each
     * SourceQueue's monitor instead.
     */
    val lock = Any()

    /**
     * enqueue reads this without taking lock, so a change made on another thread applies from the
     * next frame on.
     */
    @Volatile
    var enabled = true
    var inputDump: FileOutputStream? = null
    var outputDump: FileOutputStream? = null
    val logThrottle = LogThrottle()

    var lastRms = 0f

    /**
     * Mixer-wide gain applied by normalize, which moves it 1% per call toward its target; it
     * starts at unity.
     */
    var gain = 1.0f

    /**
     * Slow moving average of block RMS used by normalize; it starts at the 0.18 target, so the
     * first desired gain is 1.
     */
    var smoothedRms = 0.18f

    /**
     * Xorshift state advanced twice per nextDither call; a zero state would stay zero forever, so
     * it must start non-zero.
     */
    var rngState = 0x12345678

    /**
     * Discards every source's buffered audio and returns normalize's state to its starting values;
     * the logged count is read before the lock is taken.
     */
    fun clearAll() {
        val clearedSources = queues.size
        synchronized(lock) {
            queues.clear()
            smoothedRms = 0.18f
            gain = 1.0f
            lastRms = 0f
        }
        KLog.i("VideoMaterialAudioMixer", "clear all sources count=$clearedSources")
    }

    /**
     * The next enqueue for this source builds a fresh queue, so the source waits for the startup
     * threshold again with new filter and gain state.
     */
    fun clearSource(sourceId: Long) {
        val removed = queues.remove(sourceId)
        KLog.i(
            "VideoMaterialAudioMixer",
            "clearSource sourceId=$sourceId existed=${removed != null} remaining=${queues.size}"
        )
    }

    /**
     * Producer path: decodes one frame, converts it to 48 kHz stereo, applies the optional DC
     * filter and RMS gain, appends it, trims overflow and arms playback at the threshold. A frame
     * is rejected when the mixer is disabled, when its channel count or rate is not positive, or
     * when it converts to nothing.
     */
    fun enqueue(frame: VideoAudioFrame) {
        if (!enabled) {
            logThrottle.log("enqueue_disabled", "enqueue skipped: mixer disabled")
            return
        }
        // A zero channel count or rate would divide by zero in the channel and rate conversion
        // below, so such frames stop here.
        if (
            frame.channelCount <= 0 || frame.sampleRateHz <= 0
        ) {
            logThrottle.log(
                "drop_unsupported_${frame.sourceId}",
                "drop unsupported frame sourceId=${frame.sourceId} sampleRate=${frame.sampleRateHz} channels=${frame.channelCount} encoding=2 bytes=${frame.data.size}"
            )
            return
        }

        synchronized(lock) {
            closeStream(inputDump)
            inputDump = null
        }

        val bytes = frame.data
        // Little-endian PCM16 to floats in [-1, 1)
        val dumpFileLegacy = run {
            // Integer division drops a trailing odd byte, so a 1-byte frame yields an empty array
            // and is rejected below.
            val sampleCount = bytes.size / 2
            FloatArray(sampleCount).also { output ->
                var inputIndex = 0
                for (index in output.indices) {
                    val lo = bytes[inputIndex].toInt() and 0xFF
                    val hi = bytes[inputIndex + 1].toInt()
                    // The low byte is masked to 0..255 and toShort keeps the signed 16-bit value.
                    // Example: bytes 0x00,0x80 give -32768 and -1.0; bytes 0xFF,0x7F give 32767
                    // and about 0.99997.
                    output[index] = (lo or (hi shl 8)).toShort().toFloat() / 32768f
                    inputIndex += 2
                }
            }
        }
        var normalized = dumpFileLegacy
        if (normalized.isNotEmpty()) {
            // Channel conversion runs first so the rate step always sees two channels; stereo
            // input comes back as the same array, which later steps edit in place.
            normalized = resampleChannels(normalized, frame.channelCount, 2)
            if (frame.sampleRateHz != 48000) {
                // Computed in Long to avoid overflow, and the result is truncated. Example: 882
                // frames at 44100 Hz give 960 frames; 1 frame at 96000 Hz gives 0, so resample
                // returns empty and the frame is dropped.
                val outputFrames = ((normalized.size / 2).toLong() * 48000L / frame.sampleRateHz).toInt()
                normalized = resample(normalized, frame.sampleRateHz, 2, 48000, outputFrames)
            }
        }
        if (normalized.isEmpty()) {
            logThrottle.log(
                "drop_empty_${frame.sourceId}",
                "drop empty normalized frame sourceId=${frame.sourceId} sampleRate=${frame.sampleRateHz} channels=${frame.channelCount} bytes=${frame.data.size}"
            )
            return
        }

        // The first frame from a source creates its queue with the mixer-wide limit and threshold.
        val queue = queues.getOrPut(frame.sourceId) {
            val startupThresholdSamples = startupThresholdSamples

            SourceQueue(
                sourceId = frame.sourceId,
                maxQueuedSamples = maxQueuedSamples,
                startupThresholdSamples =
                    startupThresholdSamples
            ).also {
                KLog.i(
                    "VideoMaterialAudioMixer",
                    "create queue sourceId=${frame.sourceId} maxQueuedSamples=$maxQueuedSamples startupThreshold=$startupThresholdSamples input=${frame.sampleRateHz}Hz/${frame.channelCount}ch"
                )
            }
        }

        // Uses the same monitor as the @Synchronized pull, so filtering, appending and trimming
        // never interleave with a consumer.
        synchronized(queue) {
            queue.enqueueCount++
            queue.enqueuedSamples += normalized.size

            // Level measured before the DC filter and gain; lastOutputRms is measured after both,
            // and the stats log reports the pair.
            queue.lastInputRms = SourceQueue.rms(normalized)

            if (AudioDebug.enableDcBlock) {
                // DC blocking filter per interleaved stereo channel
                for (index in normalized.indices) {
                    val channel = index % 2
                    val input = normalized[index]

                    // One-pole DC blocker y = 0.9895 × (y₁ + x − x₁). History is kept per channel
                    // in the queue, so the filter runs continuously across frames; index % 2 picks
                    // the channel because the data is already interleaved stereo.
                    val filtered =
                        (queue.prevOutput[channel] + input - queue.prevInput[channel]) * 0.9895f

                    queue.prevInput[channel] = input
                    queue.prevOutput[channel] = filtered
                    normalized[index] = filtered
                }
            }
            if (AudioDebug.enableRmsNormalize && normalized.isNotEmpty()) {

                val rms = normalized.rms()

                val target = 0.18f
                // Gain that would bring this chunk to 0.18 RMS, capped at 8. Near-silence keeps
                // the current gain. Example: RMS 0.045 asks for 4, and RMS 0.01 asks for 18, which
                // is capped to 8.
                val desiredGain =
                    if (rms > 0.000001f) {
                        (target / rms).coerceAtMost(8f)
                    } else {
                        queue.rmsGain
                    }

                val smooth = 0.25f
                // Moves a quarter of the way toward the desired gain per chunk. Example: going
                // from 1.0 toward 4 gives 0.75 + 1.0 = 1.75.
                queue.rmsGain =
                    queue.rmsGain * (1f - smooth) +
                    desiredGain * smooth

                queue.lastRmsGain = queue.rmsGain

                for (index in normalized.indices) {
                    normalized[index] *= queue.rmsGain
                }
            }
            queue.lastOutputRms = SourceQueue.rms(normalized)

            queue.chunks.addLast(AudioChunk(normalized))

            queue.queuedSamples += normalized.size

            var dropped = 0
            // Drop the oldest chunks while the queue is over its limit
            while (queue.queuedSamples > queue.maxQueuedSamples && queue.chunks.isNotEmpty()) {
                val chunk = queue.chunks.removeFirst()

                val remainingSamples = chunk.samples.size - chunk.offset

                queue.queuedSamples -= remainingSamples
                dropped += remainingSamples
            }
            if (dropped > 0) {
                queue.dropCount++
                queue.droppedSamples += dropped
                queue.logThrottle.log(
                    "queue_overflow_${queue.sourceId}",
                    "queue OVERFLOW_DROP sourceId=${queue.sourceId} droppedSamples=$dropped queuedSamples=${queue.queuedSamples} maxQueuedSamples=${queue.maxQueuedSamples}"
                )
            }
            // Arms playback once per start; pull clears started after a full underrun, so the
            // queue must refill to the threshold before sound resumes.
            if (!queue.started && queue.queuedSamples >= queue.startupThresholdSamples) {
                queue.started = true
                KLog.i(
                    "VideoMaterialAudioMixer",
                    "queue STARTED sourceId=${queue.sourceId} queuedSamples=${queue.queuedSamples} threshold=${queue.startupThresholdSamples}"
                )
            }
        }
        logThrottle.log(
            "enqueue_${frame.sourceId}",
            "enqueue sourceId=${frame.sourceId} input=${frame.sampleRateHz}Hz/${frame.channelCount}ch encoding=2 inputBytes=${frame.data.size} normalizedFloats=${normalized.size} queues=${queues.size}"
        )
    }

    /**
     * Buffer for one source. enqueue appends chunks and pull drains them, both holding this
     * object's monitor. The counters feed the stats log and are zeroed every two seconds.
     */
    class SourceQueue(
        val sourceId: Long,
        val maxQueuedSamples: Int,
        val startupThresholdSamples: Int
    ) {

        /**
         * Unread floats across all chunks, that is the sum of samples.size − offset; enqueue adds
         * to it, while pull and overflow trimming subtract.
         */
        var queuedSamples = 0

        var enqueueCount = 0
        var enqueuedSamples = 0
        var consumeCount = 0
        var consumedSamples = 0
        var underrunCount = 0
        var underrunSamples = 0
        var partialCount = 0
        var dropCount = 0
        var droppedSamples = 0
        var watermarkResetCount = 0
        var lastInputRms = 0f
        var lastOutputRms = 0f
        val chunks = ArrayDeque<AudioChunk>()
        val logThrottle = LogThrottle()

        /**
         * A threshold of zero or less lets the queue play from its first pull.
         */
        var started = startupThresholdSamples <= 0
        /**
         * Fade length in stereo frames, 512 / 2 = 256; pull counts it down and an underrun reset
         * restores it.
         */
        var fadeSamples = 512 / 2
        /**
         * Last input and output of the DC filter for the left and right channels, carried from one
         * enqueue to the next.
         */
        val prevInput = FloatArray(2)
        val prevOutput = FloatArray(2)
        /**
         * Smoothed per-source gain; lastRmsGain copies it for the stats log.
         */
        var rmsGain = 1.0f
        var lastRmsGain = 1.0f
        var lastStatsMs = System.currentTimeMillis()

        @Synchronized
        fun pull(requestedSamples: Int): FloatArray {
            logStatsIfDue()
            if (!started) {
                logThrottle.log(
                    "queue_wait_watermark_$sourceId",
                    "queue WAIT_WATERMARK sourceId=$sourceId requested=$requestedSamples queuedSamples=$queuedSamples threshold=$startupThresholdSamples"
                )
                // Still below the startup threshold, so it returns silence and consumes nothing.
                return FloatArray(requestedSamples)
            }
            val output = FloatArray(requestedSamples)
            var outputIndex = 0
            while (outputIndex < requestedSamples && chunks.isNotEmpty()) {
                val chunk = chunks.first()
                val consume = min(
                    requestedSamples - outputIndex,
                    chunk.samples.size - chunk.offset
                )
                chunk.samples.copyInto(
                    destination = output,
                    destinationOffset = outputIndex,
                    startIndex = chunk.offset,
                    endIndex = chunk.offset + consume
                )
                chunk.offset += consume
                outputIndex += consume
                queuedSamples -= consume
                if (chunk.offset == chunk.samples.size) {
                    chunks.removeFirst()
                }
            }
            consumeCount++
            consumedSamples += outputIndex
            // A full underrun happens only when nothing was copied and nothing remains; the queue
            // then goes back to waiting for the threshold and re-arms the fade.
            if (outputIndex == 0 && queuedSamples == 0) {
                underrunCount++
                underrunSamples += requestedSamples

                started = false
                fadeSamples = 512 / 2

                watermarkResetCount++
                KLog.i(
                    "VideoMaterialAudioMixer",
                    "queue UNDERRUN_RESET sourceId=$sourceId requested=$requestedSamples queuedSamples=0"
                )

                return FloatArray(requestedSamples)
            }
            // A partial read leaves the tail at zero and adds the shortfall to underrunSamples,
            // but started stays true.
            if (outputIndex < requestedSamples) {
                partialCount++
                underrunSamples += (requestedSamples - outputIndex)
            }
            // Linear fade-in over the first stereo frames after a (re)start
            if (fadeSamples > 0) {
                // Fade progress carries over between pulls because base counts the frames already
                // faded. Example: a 200-float pull fades 100 frames with gains 0/256 to 99/256 and
                // leaves 156; the next pull starts at 100/256. The i*2 stride assumes stereo.
                val samplesToFade = min(fadeSamples, outputIndex / 2)
                val base = 512 / 2 - fadeSamples
                for (i in 0 until samplesToFade) {
                    val gain = (base + i).toFloat() / (512f / 2f)
                    val offset = i * 2
                    for (ch in 0 until 2) {
                        output[offset + ch] *= gain
                    }
                }
                fadeSamples -= samplesToFade
            }
            return output
        }

        /**
         * Called from pull under the queue monitor. At most once every 2000 ms it logs and zeroes
         * the interval counters; queuedSamples, started and the RMS values carry over.
         */
        fun logStatsIfDue() {
            val now = System.currentTimeMillis()
            if (now - lastStatsMs < 2000) {
                return
            }
            val elapsed = now - lastStatsMs
            lastStatsMs = now
            KLog.i(
                "VideoMaterialAudioMixer",
                "queue STATS sourceId=$sourceId elapsed=${elapsed}ms enqueue=$enqueueCount(${enqueuedSamples}smp) consume=$consumeCount(${consumedSamples}smp) underrun=$underrunCount partial=$partialCount underrunSamples=$underrunSamples drop=$dropCount(${droppedSamples}smp) watermarkReset=$watermarkResetCount queued=$queuedSamples started=$started lastInputRms=$lastInputRms lastOutputRms=$lastOutputRms lastRmsGain=$lastRmsGain"
            )
            enqueueCount = 0
            enqueuedSamples = 0
            consumeCount = 0
            consumedSamples = 0
            underrunCount = 0
            underrunSamples = 0
            partialCount = 0
            dropCount = 0
            droppedSamples = 0
            watermarkResetCount = 0
        }

        companion object {
            /**
             * Root mean square accumulated in float; an empty array gives 0.
             */
            fun rms(samples: FloatArray): Float {
                if (samples.isEmpty()) {
                    return 0f
                }
                var sum = 0f
                for (sample in samples) {
                    sum += sample * sample
                }
                return sqrt(sum / samples.size)
            }
        }
    }

    /**
     * Interleaved stereo floats with a read cursor; offset only grows, and pull removes the chunk
     * when offset reaches samples.size.
     */
    data class AudioChunk(
        val samples: FloatArray,
        var offset: Int = 0
    )

    /**
     * Logs at most once per key every 2000 ms; a key's first message always goes out because its
     * last time defaults to 0. Keys that contain a sourceId throttle each source separately.
     */
    class LogThrottle {
        val lastLogged = ConcurrentHashMap<String, Long>()

        fun log(key: String, message: String) {
            val now = System.currentTimeMillis()
            val last = lastLogged[key] ?: 0L
            if (now - last >= 2000L) {
                lastLogged[key] = now
                KLog.i("VideoMaterialAudioMixer", message)
            }
        }
    }

    data class MaterialPcm16(
        val data: ByteArray,
        val samples: ShortArray
    )

    companion object {
        /**
         * A null stream is a no-op, and any exception from close is swallowed.
         */
        fun closeStream(fileOutputStream: FileOutputStream?) {
            if (fileOutputStream == null) {
                return
            }
            try {
                fileOutputStream.close()
            } catch (_: Exception) {
            }
        }

        fun FloatArray.rms(): Float {
            if (isEmpty()) {
                return 0f
            }
            var sum = 0f
            for (sample in this) {
                sum += sample * sample
            }
            return sqrt(sum / size)
        }

        /**
         * Equal channel counts return the input array itself. Otherwise a trailing partial frame
         * is dropped. Mono output averages all input channels; any other output channel c copies
         * input channel min(c, fromChannels − 1), so mono becomes duplicated stereo and six
         * channels keep only the first two.
         */
        fun resampleChannels(
            input: FloatArray,
            fromChannels: Int,
            toChannels: Int
        ): FloatArray {
            if (fromChannels == toChannels) {
                return input
            }
            val inputFrames = input.size / fromChannels
            val output = FloatArray(inputFrames * toChannels)
            for (inputFrameIndex in 0 until inputFrames) {
                val inputOffset = inputFrameIndex * fromChannels
                val outputOffset = inputFrameIndex * toChannels
                if (toChannels == 1) {
                    var sum = 0f
                    for (inputChannelIndex in 0 until fromChannels) {
                        sum += input[inputOffset + inputChannelIndex]
                    }
                    output[outputOffset] = sum / fromChannels
                } else {
                    for (outputChannelIndex in 0 until toChannels) {
                        output[outputOffset + outputChannelIndex] =
                            input[inputOffset + min(
                                outputChannelIndex,
                                fromChannels - 1
                            )]
                    }
                }
            }
            return output
        }

        // Linear interpolation resampler over interleaved frames
        fun resample(
            input: FloatArray,
            fromSampleRateHz: Int,
            channelCount: Int,
            toSampleRateHz: Int,
            outputFrames: Int
        ): FloatArray {
            // Each output frame advances from/to input frames, and positions past the end clamp to
            // the last frame. Example: 44100 to 48000 gives a ratio of 0.91875, so output frame 10
            // lands at 9.1875 and blends frames 9 and 10 with fraction 0.1875.
            val inputFrames = input.size / channelCount
            if (inputFrames == 0 || outputFrames <= 0) {
                return FloatArray(0)
            }
            val output = FloatArray(outputFrames * channelCount)
            val ratio = fromSampleRateHz.toDouble() / toSampleRateHz
            for (outputFrameIndex in 0 until outputFrames) {
                val sourcePosition = outputFrameIndex * ratio
                val left = floor(sourcePosition).toInt().coerceAtMost(inputFrames - 1)
                val right = (left + 1).coerceAtMost(inputFrames - 1)
                val fraction = (sourcePosition - left).toFloat()
                for (channelIndex in 0 until channelCount) {
                    val leftValue = input[left * channelCount + channelIndex]
                    val rightValue = input[right * channelCount + channelIndex]
                    output[outputFrameIndex * channelCount + channelIndex] =
                        leftValue + (rightValue - leftValue) * fraction
                }
            }
            return output
        }
    }
    /**
     * Slow in-place level control. smoothedRms follows the block RMS at 2% per call, the desired
     * gain toward 0.18 is clamped to 0.25..2, and gain moves 1% toward it. Blocks at or below 1e-4
     * RMS leave the state alone but still get the current gain. Example: smoothedRms 0.18 and
     * block RMS 0.09 give 0.1782 and a desired gain of about 1.0101.
     */
    fun normalize(data: FloatArray) {
        if (data.isEmpty()) {
            return
        }

        var sum = 0f
        for (sample in data) {
            sum += sample * sample
        }
        val rms = sqrt(sum / data.size)

        if (rms > 0.0001f) {
            smoothedRms = smoothedRms * 0.98f + rms * 0.02f

            val target = 0.18f

            val desiredGain = target / max(smoothedRms, 0.000001f)

            val clampedGain = desiredGain.coerceIn(0.25f, 2.0f)

            val gainSmooth = 0.01f

            gain =
                gain * (1f - gainSmooth) +
                clampedGain * gainSmooth
        }

        for (i in data.indices) {
            data[i] *= gain
        }
    }

    // Converts a float sample to PCM16, adding triangular noise from two xorshift draws
    fun nextDither(sample: Float): Short {
        var x = rngState
        x = x xor (x shl 13)
        x = x xor (x ushr 17)
        x = x xor (x shl 5)
        rngState = x
        // Each draw reads the state as unsigned and scales it to about 0..1, so the difference of
        // two draws spreads triangularly over -1..1; toInt then truncates toward zero, and the
        // result is clamped to the Short range.
        val first = rngState.toUInt().toDouble().toFloat() * 2.3283064e-10f

        x = rngState
        x = x xor (x shl 13)
        x = x xor (x ushr 17)
        x = x xor (x shl 5)
        rngState = x
        val second = rngState.toUInt().toDouble().toFloat() * 2.3283064e-10f

        val value = sample * 32768f + (first - second)

        return value.toInt().coerceIn(-32768, 32767).toShort()
    }

}
