/*
 * Camera callback that reapplies the current white balance once the first preview frame arrives,
 * and drops the auto white balance observation when the camera switches.
 */
package com.yy.yycampro.home.main.ui.bottom

import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog

import unnamed.CameraEventCallback
import unnamed.CoroutineScopes

class CameraEventListener(
    val viewModel: CameraProSetViewModel
) : CameraEventCallback() {

    companion object {
        private const val TAG = "CameraProSetViewModel"
    }

    override fun onCameraFirstPreviewFrame() {
        KLog.d(TAG, "onCameraFirstPreviewFrame called!! ")
        CoroutineScopes.defaultScope.launch {
            viewModel.wbFlowCopy.value?.let {
                viewModel.setWhiteBalance(it, options = ApplyOptions())
            }
        }
    }

    override fun onCameraSwitchEvent(front: Boolean) {
        KLog.d(TAG, "onCameraSwitchEvent front=$front, drop WB observation")
        val wbFlow = viewModel.wbFlowCopy
        val nextState = wbFlow.value.clearObservation()
        // clearObservation returns the same instance when there is nothing to clear, so this
        // identity check skips a redundant emit.
        if (nextState !== wbFlow.value) {
            wbFlow.tryEmit(nextState)
        }
    }
}
