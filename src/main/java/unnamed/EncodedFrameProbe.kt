/*
 * Counts encoded video frames, bytes, key frames, encoder errors and dropped frames reported by
 * engine callbacks, but only while the recording flag is true. The counters are atomics and the
 * flags are volatile, so snapshot can read them without locking. stopProbe unregisters the frame
 * observer, disables the local encoder, stores its result and logs a final snapshot.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.IThunderApi
import java.util.concurrent.atomic.AtomicLong
import tv.athena.klog.api.KLog

internal class EncodedFrameProbe {

    /**
     * These counters are cumulative; nothing shown here resets them.
     */
    val frameCount = AtomicLong(0)
    val byteCount = AtomicLong(0)
    val keyFrameCount = AtomicLong(0)
    val errorCount = AtomicLong(0)
    val dropCount = AtomicLong(0)

    @Volatile
    private var recording = false

    @Volatile
    private var encoderResult = Int.MIN_VALUE

    private val frameObserver = object : IThunderEventHandler2 {

        override fun onEncodedVideoFrameRaw(data: ByteBufferObject, dataLength: Int, encodedInfo: IThunderEventHandler2.EncodedVideoFrameRawInfo) {
            if (!recording) return
            // A copy without the frame data is used only to read frameType.
            val infoWithoutData = encodedInfo.copy(data = null)
            val frameCountValue = frameCount.incrementAndGet()
            val byteCountValue = byteCount.addAndGet(dataLength.toLong())
            // Only frames whose frameType equals 3 are added to keyFrameCount.
            if (infoWithoutData.frameType == 3) {
                keyFrameCount.incrementAndGet()
            }
            // Logs the first frame and then every 30th: frames 1, 30, 60 and so on.
            if (frameCountValue == 1L || frameCountValue % 30L == 0L) {
                KLog.i(
                    TAG,
                    "frame source=${encodedInfo.sourceType} mode=${encodedInfo.cameraMode} frameType=${encodedInfo.frameType} " +
                        "width=${encodedInfo.codecWidth}x${encodedInfo.codecHeight} rotation=${encodedInfo.rotation} " +
                        "size=${dataLength} totalFrames=$frameCountValue totalBytes=$byteCountValue keyFrames=${keyFrameCount.get()}",
                )
            }
        }

        override fun onEncodedVideoError(sourceType: Int, error: Int) {
            if (!recording) return
            val errorCountValue = errorCount.incrementAndGet()
            KLog.e(TAG, "error sourceType=$sourceType error=$error totalErrors=$errorCountValue")
        }

        override fun onEncodedVideoDrop(sourceType: Int, droppedCount: Int) {
            if (!recording) return
            // A single drop callback can report several frames, so the total adds droppedCount
            // rather than one.
            val dropCountValue = dropCount.addAndGet(droppedCount.toLong())
            KLog.e(TAG, "drop sourceType=$sourceType droppedCount=$droppedCount totalDrops=$dropCountValue")
        }
    }

    private val encoderObserver = object : IThunderEventHandler2 {
        override fun onLocalVideoEncoderStateChanged(
            state: Int,
            error: Int,
            sourceType: Int,
        ) {
            if (!recording) return
            KLog.i(TAG, "encoderState state=$state error=$error sourceType=$sourceType")
        }
    }

    fun stopProbe(thunderApi: IThunderApi) {
        // When not recording, the api is left untouched and the snapshot result is discarded.
        if (!recording) {
            snapshot()
            return
        }

        thunderApi.registerVideoEncodedFrameObserver(null)
        // A null result from the api is stored as -1, which keeps it apart from the unset
        // Int.MIN_VALUE.
        encoderResult = thunderApi.enableLocalVideoEncoder(false) ?: -1
        // Cleared after the api calls, so the logged snapshot reports recording=false.
        recording = false

        KLog.i(
            TAG,
            "stop encoderResult=$encoderResult snapshot=${snapshot()}",
        )
        snapshot()
    }

    fun snapshot(): EncodedFrameSnapshot {
        return EncodedFrameSnapshot(
            recording = recording,
            encoderResult = encoderResult,
            frameCount = frameCount.get(),
            byteCount = byteCount.get(),
            keyFrameCount = keyFrameCount.get(),
            errorCount = errorCount.get(),
            dropCount = dropCount.get(),
        )
    }

    companion object {
        private const val TAG = "YYCamera-EncodedProbe"
    }
}
