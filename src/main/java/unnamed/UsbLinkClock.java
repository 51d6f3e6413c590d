/*
 * The USB link's millisecond clock (time since boot), narrowed to int as the link protocol carries
 * it. now() and uptimeMillis() read the same clock, so stamps taken by either can be compared.
 */
package unnamed;

import android.os.SystemClock;

public final class UsbLinkClock {
    public static int uptimeMillis() {
        return (int) SystemClock.uptimeMillis();
    }

    public static int now() {
        return uptimeMillis();
    }
}
