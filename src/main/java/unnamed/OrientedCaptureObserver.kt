/*
 * Forwards captured frames to whatever producer the host holds, read again on every frame. Plain
 * frames go through whenever a producer exists. Oriented frames go only to a producer implementing
 * IOrientedVideoCaptureProducer. Any other producer, or none, leads to unsupported, and the frame
 * is not forwarded.
 */
package unnamed

import tv.athena.live.beauty.innovation.adapter.api.IAthOrientedVideoCaptureObserver
import tv.athena.live.videoeffect.api.IOrientedVideoCaptureProducer

/**
 * 采集方向透传：优先调用 VideoEffect 的带方向接口
 */
/**
 * 能力说明
 * 基础帧转发：将 capture 观察者的 onCaptureVideoFrame 转发给特效内核。
 * 方向透传：若特效内核实现带方向接口，则透传并补齐方向字段；否则标注为 unsupported，提示升级特效 SDK。
 */
class OrientedCaptureObserver(val host: RenderProducerHolder) : IAthOrientedVideoCaptureObserver {
    // 最基础的视频帧传输
    override fun onCaptureVideoFrame(
        width: Int,
        height: Int,
        data: ByteArray?,
        isMirror: Boolean,
        timeMs: Long,
        isKeyFrame: Boolean
    ) {
        // With no producer, the frame is dropped silently.
        host.producer?.onCaptureVideoFrame(width, height, data, isMirror, timeMs, isKeyFrame)
    }

    // 带方向的视频帧传输
    override fun onCaptureVideoFrameWithOrientation(
        width: Int,
        height: Int,
        data: ByteArray?,
        isMirror: Boolean,
        timeMs: Long,
        captureOrientation: Int,
        outputOrientation: Int
    ) {
        // 优先检查特效是否存在且实现了带方向接口
        when (val producer = host.producer) {
            is IOrientedVideoCaptureProducer -> {
                // 新特效：支持显式方向接口
                producer.onCaptureVideoFrameWithOrientation(
                    width, height, data, isMirror, timeMs, captureOrientation, outputOrientation
                )
            }

            else -> {
                // 老特效：不转发该帧
                Logs.w(
                    "OrientedCaptureObserver", "VideoEffect 未提供显式帧方向，请升级对应 SDK"
                )
            }
        }
    }
}
