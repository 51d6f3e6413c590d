/*
 * Logs the final URL after successful platform authorisation, then requests the platform auth list
 * immediately and again two seconds later as a fallback.
 */
package com.yy.yycampro.home.impl.platformauth

import kotlinx.coroutines.delay
import tv.athena.klog.api.KLog
import unnamed.LogUtil

internal suspend fun PlatformAuthService.requestAuthListAfterSuccess(finalUrl: String) {
    LogUtil.log("onPlatformAuthResult: close finalUrl=", finalUrl, TAG)
    KLog.i(TAG, "onPlatformAuthResult: 授权成功后 第一次请求")
    requestPlatformAuthList()
    delay(2000)
    KLog.i(TAG, "onPlatformAuthResult: 授权成功2秒后 第二次请求，还是保底一下")
    requestPlatformAuthList()
}
