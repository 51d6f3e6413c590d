/*
 * Hands every USB device list emitted by the given StateFlow to a UsbDeviceListCollector bound to
 * this panel.
 */
package com.yy.yycampro.home.main.ui.debug

import kotlinx.coroutines.flow.StateFlow
import unnamed.UsbVideoDevice

internal suspend fun DebugVideoSourcePanel.subscribeUsbDeviceList(
    flow: StateFlow<List<UsbVideoDevice>>
) {
    flow.collect(UsbDeviceListCollector(this))
}
