/*
 * Adapts the camera host to IAthThunderEngineApi by forwarding each call. Preview listeners,
 * capture orientation, front-camera checks and I420-to-NV21 conversion go to the host's capture
 * registry. Frame and texture observer registration go to the host itself. No call adds logic of
 * its own, and nulls are passed on unchanged.
 */
package unnamed

import com.yy.yycampro.home.impl.camera.AppCameraController
import tv.athena.live.beauty.innovation.adapter.api.IAthGPUProcess
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.innovation.adapter.api.IAthVideoCaptureObserver

class ThunderEngineAdapter(val cameraHost: AppCameraController) : IAthThunderEngineApi {

    /**
     * The registry is read once, at construction. If the host later replaces its captureRegistry,
     * this adapter keeps using the old one.
     */
    val cameraController = cameraHost.captureRegistry

    override fun addPreviewListener(param: PreviewListener?) {
        return cameraController.addPreviewListener(param)
    }

    override fun getVideoCaptureOrientation(): Int {
        return cameraController.getVideoCaptureOrientation()
    }

    /**
     * The caller supplies both buffers, sized for width and height. The Int result is returned
     * exactly as the registry gives it.
     */
    override fun i420ToNV21(
        srcI420: ByteArray,
        dstNV21: ByteArray,
        width: Int,
        height: Int,
        isMirror: Boolean
    ): Int {
        return cameraController.i420ToNV21(srcI420, dstNV21, width, height, isMirror)
    }

    override fun isFrontCamera(): Boolean {
        return cameraController.isFrontCamera
    }

    /**
     * Observers are registered on the host rather than the registry, unlike the listener methods.
     */
    override fun registerVideoCaptureFrameObserver(iAthVideoCaptureObserver: IAthVideoCaptureObserver?) {
        return cameraHost.registerFrameObserver(iAthVideoCaptureObserver)
    }

    override fun registerVideoCaptureTextureObserver(athGPUProcess: IAthGPUProcess?) {
        return cameraHost.registerTextureObserver(athGPUProcess)
    }

    override fun removePreviewListener(param: PreviewListener?) {
        return cameraController.removePreviewListener(param)
    }
}
