/*
 * Stand-in for the Alipay SDK's result page.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayResultActivity extends Activity {
}
