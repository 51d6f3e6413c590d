/*
 * Stand-in for the payment SDK's description of the valid time window of a one-time offer (no Google Play billing here;
 * nothing reads its fields).
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean

import androidx.annotation.Keep

@Keep
class GoogleOneTimeValidTimeWindowInfo
