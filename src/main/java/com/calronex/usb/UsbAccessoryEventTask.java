/*
 * Carries a USB accessory broadcast (type 0 state connected, 1 accessory attached, 2 permission
 * granted) to the manager's handler thread, where the UsbStateListener starts the connect.
 */
package com.calronex.usb;

import android.hardware.usb.UsbAccessory;

public final class UsbAccessoryEventTask implements Runnable {
    public final UltronUsbManager manager;
    public final UsbAccessory accessory;
    public final int type;

    public UsbAccessoryEventTask(UltronUsbManager manager, UsbAccessory accessory, int type) {
        this.manager = manager;
        this.accessory = accessory;
        this.type = type;
    }

    @Override
    public final void run() {
        String msg = type == 0 ? "usb state connected" : type == 1 ? "accessory attached" : "permission granted";
        ((UsbStateListener) this.manager.usbCallback).onUsbEvent(this.accessory, msg);
    }
}
