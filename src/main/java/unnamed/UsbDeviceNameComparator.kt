/*
 * Sorts UsbVideoDevice values in ascending order of deviceName using compareValues.
 */
package unnamed

class UsbDeviceNameComparator<T> : Comparator<UsbVideoDevice> {
    override fun compare(first: UsbVideoDevice, second: UsbVideoDevice): Int {
        return compareValues(first.deviceName, second.deviceName)
    }
}
