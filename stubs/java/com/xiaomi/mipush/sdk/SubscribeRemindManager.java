/*
 * Stand-in for the Xiaomi push SDK's channel subscription result callback.
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

public class SubscribeRemindManager {
    public interface Callback {
        void onResult(int code, Bundle result);
    }
}
