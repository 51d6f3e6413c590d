/*
 * Stand-in for the payment SDK's description of a subscription offer of a Google Play product (no Google Play billing here;
 * nothing reads its fields).
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean

import androidx.annotation.Keep

@Keep
class GoogleSubscriptionOfferInfo
