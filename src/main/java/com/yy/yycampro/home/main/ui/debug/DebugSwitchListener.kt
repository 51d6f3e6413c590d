/*
 * Reacts to debug switches on the sheet. Mode 0 starts or stops an encoded-frame probe through the
 * Thunder service, and any other mode republishes the bitmap with the new checked state. Switching
 * the probe on resets the shared registration's counters, registers camera and video encoded-frame
 * observers, enables the local encoder and marks the registration as recording, then restarts the
 * refresh job. Switching it off stops the probe and cancels that job. The registration and refresh
 * job live on the fragment, so repeated toggles act on the same objects.
 */
package com.yy.yycampro.home.main.ui.debug

import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.home.impl.thunder.IThunderApi
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.FragmentScopeHelper

internal class DebugSwitchListener(
    private val fragment: CameraDebugSheet,
    private val mode: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        when (mode) {
            0 -> {
                // While audioMixerObserved is set, toggling this switch changes only its visual
                // state.
                if (fragment.audioMixerObserved) {
                    return
                }
                val thunderApi = AxisCenter.serviceLookup.getService(IThunderApi::class.java)
                // Without the service, the stats text is refreshed and nothing is registered.
                if (thunderApi == null) {
                    fragment.updateStatsText()
                    return
                }
                val registration = fragment.apiRegistration
                if (isChecked) {
                    // If the probe is already recording, it only takes a snapshot, so observers
                    // are never registered twice.
                    if (registration.recording) {
                        registration.snapshot()
                    } else {
                        // Counters are zeroed before the observers are registered so the first
                        // counted frames start from zero.
                        registration.seen.set(0L)
                        registration.payloadBytes.set(0L)
                        registration.keyFrames.set(0L)
                        registration.errors.set(0L)
                        registration.errorCode.set(0L)
                        thunderApi.registerCameraEncodedFrameObserver(
                            registration.cameraObserver,
                        )
                        thunderApi.registerVideoEncodedFrameObserver(
                            registration.observer,
                        )
                        // A null result from the service is stored as -1.
                        registration.encoderResult = thunderApi.enableLocalVideoEncoder(true) ?: -1
                        registration.recording = true
                        KLog.i(
                            "YYCamera-EncodedProbe",
                            "start encoderResult=${registration.encoderResult}",
                        )
                        registration.snapshot()
                    }
                    // Cancelling first keeps a single refresh loop running.
                    fragment.refreshJob?.cancel()
                    fragment.refreshJob =
                        FragmentScopeHelper.scopeOf(fragment).launch {
                            fragment.setCameraEncodedObserverDebug1()
                        }
                } else {
                    // The probe is stopped before the job is cancelled and the stats text is
                    // redrawn.
                    registration.stopProbe(thunderApi)
                    fragment.refreshJob?.cancel()
                    fragment.updateStatsText()
                }
            }

            else -> {
                // The checked state is passed straight to publishBitmap in the fragment's
                // lifecycleScope.
                fragment.lifecycleScope.launch { fragment.publishBitmap(isChecked) }
            }
        }
    }
}
