package tv.athena.live.beauty.innovation.adapter.api

import unnamed.PreviewListener

/**
 * The host's video engine as the beauty SDK sees it: capture observers, preview listeners and the
 * camera facts the effects need.
 */
interface IAthThunderEngineApi {
    fun i420ToNV21(i420: ByteArray, nv21: ByteArray, width: Int, height: Int, swapUV: Boolean): Int

    fun registerVideoCaptureFrameObserver(listener: IAthVideoCaptureObserver?)

    fun registerVideoCaptureTextureObserver(listener: IAthGPUProcess?)

    fun addPreviewListener(listener: PreviewListener?)

    fun removePreviewListener(listener: PreviewListener?)

    fun isFrontCamera(): Boolean

    fun getVideoCaptureOrientation(): Int
}
