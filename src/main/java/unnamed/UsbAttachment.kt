/*
 * Pairs a USB device with a generation value, and the data class equals compares both.
 */
package unnamed

import android.hardware.usb.UsbDevice

data class UsbAttachment(
    val device: UsbDevice,
    val generation: Long
)
