/*
 * The notification dispatcher handed to UltronNative.init: it holds the handlers that native
 * notifications are posted to. UltronManager adds its CallbackHandler under the list's lock, and
 * each notification takes a snapshot of the list under the same lock.
 */
package unnamed;

import com.calronex.helper.UltronNative;

import java.util.ArrayList;

public class NativeCallbackAdapter implements UltronNative.NotificationDispatcher {
    public final ArrayList<Object> callbacks = new ArrayList<>();

    @Override
    public Object[] collectNotificationHandlers() {
        synchronized (callbacks) {
            return callbacks.toArray();
        }
    }
}
