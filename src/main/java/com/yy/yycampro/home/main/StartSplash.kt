/*
 * Chooses what follows the splash screen. Without a stored privacy agreement the privacy dialog is
 * shown and this waits until the user agrees; declining closes the app. Once agreed, the
 * post-consent startup runs and HomeActivity opens, carrying any deeplink the splash was started
 * with. Login is not asked for here: screens that need it call checkLogin themselves.
 */
package com.yy.yycampro.home.main

import android.content.Intent
import com.yy.yycampro.baselib.api.home.IHomeService
import com.yy.yycampro.baselib.api.privacy.IPrivacyService
import kotlinx.coroutines.flow.first
import tv.athena.klog.api.KLog
import unnamed.AxisCenter

internal suspend fun startSplash(activity: SplashActivity) {
    val privacyService = AxisCenter.getService(IPrivacyService::class.java)
    if (privacyService != null && !privacyService.checkPrivacyAgree()) {
        KLog.i("SplashActivity", "startSplash: privacy not agreed, show dialog")
        AxisCenter.getService(IHomeService::class.java)?.showPrivacyDialog(
            activity,
            Runnable { privacyService.setPrivacyAgree(true) },
            Runnable { activity.finish() },
        )
        privacyService.getPrivacyFlow().first { it == true }
    }
    privacyService?.doAfterPrivacyAgree()
    KLog.i("SplashActivity", "startSplash: open home")
    val intent = Intent(activity, HomeActivity::class.java)
    intent.data = activity.intent?.data
    activity.startActivity(intent)
    activity.finish()
}
