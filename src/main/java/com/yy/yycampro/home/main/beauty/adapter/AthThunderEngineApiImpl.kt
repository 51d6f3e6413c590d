/*
 * Forwards every IAthThunderEngineApi call to the beauty engine API held by the IThunderApi
 * service. That engine is looked up again through AxisCenter on each call and never cached. When
 * the service or its engine is missing, calls do nothing, and value-returning calls fall back to
 * -1 or false. Registration and listener calls are logged before forwarding.
 */
package com.yy.yycampro.home.main.beauty.adapter

import com.yy.yycampro.home.impl.thunder.IThunderApi
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IAthGPUProcess
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.innovation.adapter.api.IAthVideoCaptureObserver
import unnamed.AxisCenter
import unnamed.PreviewListener

@ServiceRegister(serviceInterface = IAthThunderEngineApi::class)
class AthThunderEngineApiImpl: IAthThunderEngineApi {

    private val TAG = "AthThunderEngineImpl"
    /**
     * Yields null when either the IThunderApi service or its beautyEngineApi is absent, and every
     * override builds its fallback on that null.
     */
    private fun getBeautyApi(): IAthThunderEngineApi? {
        return AxisCenter.serviceLookup.getService(IThunderApi::class.java)?.beautyEngineApi
    }

    override fun i420ToNV21(i420: ByteArray, nv21: ByteArray, width: Int, height: Int, swapUV: Boolean): Int {
        // When no engine is reachable, returns -1 without touching either buffer.
        return getBeautyApi()?.i420ToNV21(i420, nv21, width, height, swapUV) ?: -1
    }

    override fun registerVideoCaptureFrameObserver(listener: IAthVideoCaptureObserver?) {
        KLog.i(TAG, "registerVideoCaptureFrameObserver $listener")
        getBeautyApi()?.registerVideoCaptureFrameObserver(listener)
    }

    override fun registerVideoCaptureTextureObserver(listener: IAthGPUProcess?) {
        KLog.i(TAG, "registerVideoCaptureTextureObserver $listener")
        getBeautyApi()?.registerVideoCaptureTextureObserver(listener)
    }

    override fun addPreviewListener(listener: PreviewListener?) {
        KLog.i(TAG, "addPreviewListener, listener = $listener")
        getBeautyApi()?.addPreviewListener(listener)
    }

    override fun isFrontCamera(): Boolean {
        // Reports false, as if the camera is not front-facing, when no engine is reachable.
        return getBeautyApi()?.isFrontCamera() ?: false
    }

    override fun removePreviewListener(listener: PreviewListener?) {
        KLog.i(TAG, "removePreviewListener listener = $listener")
        getBeautyApi()?.removePreviewListener(listener)
    }

    override fun getVideoCaptureOrientation(): Int {
        // -1 here means no engine was reachable, so callers should check for it before using the
        // value as an orientation.
        return getBeautyApi()?.getVideoCaptureOrientation() ?: -1
    }

}
