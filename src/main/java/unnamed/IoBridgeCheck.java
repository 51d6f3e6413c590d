/*
 * Remembers, for DeviceIdHelper.connect, whether libcore.io.IoBridge.createMessageForException
 * was looked up (checked) and found (available), so the reflection runs once per process.
 */
package unnamed;

public class IoBridgeCheck {
    public static boolean checked;
    public static boolean available;
}
