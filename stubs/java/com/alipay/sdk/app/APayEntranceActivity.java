/*
 * Stand-in for the Alipay SDK's entrance page with its result callback type.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class APayEntranceActivity extends Activity {
    public interface a {
        void a(String result);
    }
}
