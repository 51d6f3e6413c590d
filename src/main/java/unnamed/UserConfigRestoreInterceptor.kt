/*
 * Decides whether a stored member-rights beauty item may come back when the user's settings are
 * restored: only with VIP free access, the same check VipPanelItemInterceptor makes for clicks,
 * but without showing any dialog.
 */
package unnamed

import com.yy.yycampro.baselib.api.vip.IVipService
import com.yy.yycampro.home.main.beauty.BeautyManager
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.IUserConfigRestoreInterceptor

class UserConfigRestoreInterceptor(val beautyManager: BeautyManager) : IUserConfigRestoreInterceptor {

    override suspend fun canRestoreUserConfigItem(context: UserConfigRestoreItem): Boolean {
        val hasFreeAccess = AxisCenter.serviceLookup.getService(IVipService::class.java)?.vipInfo?.value?.hasFreeAccess() == true
        KLog.i(beautyManager.TAG, "userConfigRestoreInterceptor: ${context.panelType}, restore=$hasFreeAccess")
        return hasFreeAccess
    }
}
