/*
 * Stream metadata handed to the publisher when an RTMP or SRT push starts or its format changes:
 * the audio bitrate (kbps), channels and sample rate, and the video size, bitrate (kbps) and fps.
 */
package unnamed

data class VideoMeta(val audio: AudioInfo, val video: VideoInfo) {
    data class AudioInfo(val bitrate: Int, val channels: Int, val sampleRate: Int)

    data class VideoInfo(val width: Int, val height: Int, val bitRate: Int, val fps: Int)
}
