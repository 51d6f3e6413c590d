/*
 * Handles a tap on the mirror row of CameraSettingDialogFragment, but only while the front camera
 * is active and the row is enabled. It flips the current mirror state, disables the row against
 * repeated taps, sends a report, and then calls setMirrorEnabled with the new value in the
 * fragment's coroutine scope. The row is not re-enabled here.
 */
package com.yy.yycampro.home.main.ui.displayset

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.FragmentScopeHelper

class MirrorToggleAction(private val fragment: CameraSettingDialogFragment) : () -> Unit {
    override fun invoke() {
        fragment.run {
            if (!viewModel.frontCameraFlow.value) return
            val row = binding?.rowOne ?: return
            if (!row.isEnabled) return
            val viewModel = viewModel
            // The current state comes from thunderApi's flow; the tap is ignored while
            // thunderApi is null.
            val current = viewModel.thunderApi?.frontCameraMirrorEnabled?.value ?: return
            val next = !current
            // The row is disabled before the asynchronous call, so a second tap stops at the
            // isEnabled check.
            row.isEnabled = false
            runCatching {
                val property = Property()
                property.putString("swth_ste", if (current) "1" else "0")
                HiidoSDK.instance().reportTimesEvent(0L, "60143157", "n2212", property)
            }.onFailure {
                KLog.w(CameraSettingDialogFragment.TAG, "report front camera mirror click failed: $it")
            }
            FragmentScopeHelper.scopeOf(this).launch { toggleMirror(next, row) }
        }
    }
}
