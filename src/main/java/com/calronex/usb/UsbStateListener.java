/*
 * Adapts the UsbCallback interface to the manager: any event, whatever accessory or message it
 * carries, is logged and then handled by the manager's startConnect, which finds the accessory
 * itself.
 */
package com.calronex.usb;

import android.hardware.usb.UsbAccessory;

import unnamed.UsbCallback;
import unnamed.UsbLog;

class UsbStateListener implements UsbCallback {
    public final UltronUsbManager manager;

    public UsbStateListener(UltronUsbManager ultronUsbManager) {
        this.manager = ultronUsbManager;
    }

    public final void onUsbEvent(UsbAccessory usbAccessory, String str) {
        UsbLog.logDetail("[usb]", "start connect usb, usbAccessory " + usbAccessory + ", msg " + str);
        this.manager.startConnect();
    }
}
