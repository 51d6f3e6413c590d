/*
 * Told of USB accessory events (attached, permission granted) with a short message.
 */
package unnamed;

import android.hardware.usb.UsbAccessory;

public interface UsbCallback {
    void onUsbEvent(UsbAccessory usbAccessory, String msg);
}
