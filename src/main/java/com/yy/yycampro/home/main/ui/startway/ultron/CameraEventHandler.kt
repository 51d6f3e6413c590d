/*
 * Applies the owner's pending camera switch in two cases: when the first preview frame arrives,
 * and when a switch result arrives while Thunder reports an actual capture format, whatever the
 * success flag.
 */
package com.yy.yycampro.home.main.ui.startway.ultron

import com.yy.yycampro.home.impl.thunder.IThunderApi
import kotlinx.coroutines.launch
import unnamed.AxisCenter
import unnamed.CameraListenerBase
import unnamed.CoroutineScopes

/**
 * 相机事件监听：首帧或切换结果返回后，应用待处理的切换。
 */
class CameraEventHandler(val owner: PcLiveMessageUtils) : CameraListenerBase() {
    override fun onCameraFirstPreviewFrame() {
        // The first-frame coroutine runs only when no switch is pending, but
        // consumePendingSwitchApply is called either way.
        if (owner.pendingSwitch.get() == null) {
            CoroutineScopes.ioScope.launch { owner.onCameraFirstPreviewFrameCoroutine() }
        }
        owner.consumePendingSwitchApply("firstFrame")
    }

    override fun onCameraSwitchResult(success: Boolean) {
        val thunderApi = AxisCenter.getService(IThunderApi::class.java)
        if (thunderApi?.getActualCameraCaptureFormat() != null) {
            owner.consumePendingSwitchApply("switchResult")
        }
    }
}
