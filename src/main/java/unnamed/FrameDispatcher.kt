/*
 * Forwards each camera texture frame to every listener of a TextureFrameSource. Each listener gets
 * the same frame fields plus the default texture matrix. A listener that throws does not stop the
 * others, and the first failure is rethrown after all of them have run.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.TextureFrameSource

/**
 * 把每一帧分发给 [source] 的全部监听者；
 * 全部分发完后抛出第一个异常，其余异常作为 suppressed 附加
 */
class FrameDispatcher(val source: TextureFrameSource) : FrameObserverKey {

    override fun onFrame(receiver: CameraTextureFrame) {
        var multipleExceptions: Throwable? = null

        for (element in source.listeners) {
            try {
                // asReadOnlyBuffer gives each listener its own position and limit, so one reader
                // cannot shift another's view.
                element.onTextureFrame(
                    receiver.textureId,
                    receiver.videoWidth,
                    TextureMatrices.defaultMatrix.asReadOnlyBuffer(),
                    receiver.nativeFrameBuffer,
                    receiver.metaInfo,
                    receiver.bufferSize,
                    receiver.buffer
                )
            } catch (e: Throwable) {
                if (multipleExceptions == null) {
                    multipleExceptions = e
                } else {
                    // The identity check stops an exception from being added as suppressed to
                    // itself, which addSuppressed rejects.
                    if (multipleExceptions !== e) {
                        multipleExceptions.addSuppressed(e)
                    }
                }
            }
        }
        multipleExceptions?.let { throw it }
    }
}
