/*
 * A camera frame source that registers a YUV frame observer, returning a result, and gives back a
 * future for its asynchronous release.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface CameraFrameHost : AsyncRequester {
    fun setYuvFrameObserver(yuvFrameObserver: YuvFrameObserver): CameraResult<Unit>
    /**
     * 资源释放接口
     */
    fun releaseAsync(): CompletableFuture<*>
}
