/*
 * Starts a one-off state refresh, and, when available, collectors for source state, audio state
 * and USB devices. Each runs in its own coroutine in scope, so they run concurrently and end with
 * the scope.
 */
package com.yy.yycampro.home.main.ui.debug

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun DebugVideoSourcePanel.launchStateCollectors(scope: CoroutineScope) {
    scope.launch {
        refreshVideoSourceState()
    }
    // The control and the USB flow are read only once here, so a value set later starts no
    // collector until this function runs again.
    val selected = videoSourceControl
    if (selected != null) {
        scope.launch {
            subscribeSourceState(selected)
        }
        scope.launch {
            subscribeAudioState(selected)
        }
    }
    val usbVideoDevices = thunderApi?.usbVideoDevices
    if (usbVideoDevices != null) {
        scope.launch {
            subscribeUsbDeviceList(usbVideoDevices)
        }
    }
}
