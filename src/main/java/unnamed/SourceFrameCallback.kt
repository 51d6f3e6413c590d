/*
 * Gates camera frames for one source state before passing them to the owner's listener. Under the
 * owner's lock it drops frames from a replaced or inactive state and non-source outputs, checks
 * each frame's identity and texture shape, then deduplicates by pipeline generation, output time
 * and identity. Delivery happens after the lock is released.
 */
package unnamed

import android.opengl.GLES20

import com.yy.yycampro.camera.api.CameraFrameOutputKind

/**
 * 相机实际输出帧回调。
 *
 * 在交给下游前过滤旧 generation、非源输出类型以及重复源 identity 的迟到帧。
 */
private class SourceFrameCallback(
    private val owner: CameraPipelineHandle,
    private val state: CameraPipelineHandle.SourceState,
) : FrameListener3 {

    override fun onFrameCaptured(frame: CameraTextureFrame) {
        val shouldDeliver = synchronized(owner.lock) {
            when {
                owner.currentState !== state || !state.active -> false
                frame.outputKind != CameraFrameOutputKind.SOURCE -> false
                else -> {
                    val identity = requireNotNull(frame.sourceIdentity) {
                        "最终录制帧缺少完整源身份"
                    }
                    // A failed require throws out of onFrameCaptured, and the frame is not
                    // delivered.
                    require(frame.frameIndex == identity.frameIndex && frame.timestampNs == identity.timestampNs)
                    require(
                        frame.textureTarget == GLES20.GL_TEXTURE_2D &&
                            frame.rotation == 0 &&
                            frame.width > 0 &&
                            frame.height > 0,
                    ) {
                        "录制要求已归一化的最终 2D 纹理"
                    }
                    when {
                        // generation 必须单调递增；旧 generation 的迟到帧直接丢弃。
                        frame.pipelineGeneration < state.lastGeneration -> false
                        // A newer generation resets the time and identity marks, so its first
                        // frame is accepted unless its output time is Long.MIN_VALUE. For example,
                        // with last generation 3 and frame generation 4, the marks reset and the
                        // frame is delivered.
                        frame.pipelineGeneration > state.lastGeneration -> {
                            state.lastGeneration = frame.pipelineGeneration
                            state.lastOutputTimeNs = Long.MIN_VALUE
                            state.lastIdentity = null
                            if (frame.outputTimeNs <= state.lastOutputTimeNs || identity == state.lastIdentity) {
                                false
                            } else {
                                state.lastOutputTimeNs = frame.outputTimeNs
                                state.lastIdentity = identity
                                true
                            }
                        }
                        // Within one generation, output time must rise strictly: with last 1000
                        // and frame 1000, the frame is dropped.
                        frame.outputTimeNs <= state.lastOutputTimeNs -> false
                        identity == state.lastIdentity -> false
                        else -> {
                            state.lastOutputTimeNs = frame.outputTimeNs
                            state.lastIdentity = identity
                            true
                        }
                    }
                }
            }
        }
        if (shouldDeliver) {
            owner.frameListener.onFrameCaptured(frame)
        }
    }
}
