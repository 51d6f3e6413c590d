/*
 * Adapts the capture pipeline to the Thunder SDK. One function builds a new ThunderVideoFrame from
 * each ProductionFrame. The other forwards texture lifecycle events to a
 * ThunderFrameObserverWrapper. Both pass the same GL_TEXTURE_2D constant as the texture target, so
 * frames and observer callbacks agree on it.
 */
package unnamed

import com.pelmezo.livesdk.video.ThunderVideoFrame
import com.yy.yycampro.camera.integration.processing.ProductionFrameLifecycleEvent

/**
 * ProductionFrame → Thunder SDK ThunderVideoFrame 转换工具
 *
 * 字段映射关系:
 *   ProductionFrame.textureId       → ThunderVideoFrame.mTextureId
 *   ProductionFrame.textureWidth    → ThunderVideoFrame.mTextureWidth
 *   ProductionFrame.textureHeight   → ThunderVideoFrame.mTextureHeight
 *   GL_TEXTURE_2D (3553)            → ThunderVideoFrame.mTextureTarget
 *   ProductionFrame.frameIndex      → ThunderVideoFrame.mIndex
 *   ProductionFrame.yuvBuffer       → ThunderVideoFrame.mYUVCaptureBuffer
 *   ProductionFrame.yuvWidth        → ThunderVideoFrame.mYuvWidth
 *   ProductionFrame.yuvHeight       → ThunderVideoFrame.mYuvHeight
 *   ProductionFrame.rotation        → ThunderVideoFrame.mRotation
 *   null                            → ThunderVideoFrame.mTextureCoord
 */
fun ProductionFrame.toThunderVideoFrame(): ThunderVideoFrame {
    return ThunderVideoFrame().apply {
        mIndex = frameIndex
        mTextureTarget = GL_TEXTURE_2D
        mTextureId = textureId
        mTextureWidth = textureWidth
        mTextureHeight = textureHeight
        mTextureCoord = null
        // The labeled receiver reads these values from the ProductionFrame explicitly rather than
        // from the apply receiver.
        mYUVCaptureBuffer = this@toThunderVideoFrame.yuvBuffer
        mYuvWidth = this@toThunderVideoFrame.yuvWidth
        mYuvHeight = this@toThunderVideoFrame.yuvHeight
        mRotation = this@toThunderVideoFrame.rotation
        // Both flags are set on every frame this function builds, with no condition.
        isCameraFrame = true
        mIsCamera2CaptureFrame = true
    }
}

/**
 * 将生命周期事件分发给 [ThunderFrameObserverWrapper]
 *
 * 映射关系:
 *   ProductionFrameLifecycleEvent.INIT         → onTextureCreated()
 *   ProductionFrameLifecycleEvent.SIZE_CHANGED → onSizeChanged()
 *   ProductionFrameLifecycleEvent.DESTROY      → onDestroy()
 *   ProductionFrameLifecycleEvent.CONTEXT_LOST → 忽略
 */
fun ThunderFrameObserverWrapper.dispatchLifecycleEvent(
    event: ProductionFrameLifecycleEvent,
    context: StageContext
) {
    when (event) {
        // INIT and SIZE_CHANGED take their size from the StageContext rather than from a frame.
        // The context must therefore hold the current texture size when the event arrives.
        ProductionFrameLifecycleEvent.INIT -> {
            onTextureCreated(GL_TEXTURE_2D, context.textureWidth, context.textureHeight)
        }
        ProductionFrameLifecycleEvent.SIZE_CHANGED -> {
            onSizeChanged(context.textureWidth, context.textureHeight)
        }
        ProductionFrameLifecycleEvent.DESTROY -> {
            // DESTROY passes no arguments, so it carries no size or target.
            onDestroy()
        }
        ProductionFrameLifecycleEvent.CONTEXT_LOST -> {
            // CONTEXT_LOST 不透传给 SDK
        }
    }
}

/**
 * This file-private constant is declared after both functions, and both of them use it.
 */
private const val GL_TEXTURE_2D = 0x0DE1
