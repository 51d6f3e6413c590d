/*
 * Stand-in for the Huawei push switch: turning push on fails, as no Huawei mobile services exist here.
 */
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> turnOnPush() {
        return new Task<>(null, new IllegalStateException("Huawei mobile services not available"));
    }

    public void setAutoInitEnabled(boolean enabled) {
    }
}
