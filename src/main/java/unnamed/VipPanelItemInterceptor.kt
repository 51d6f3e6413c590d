/*
 * Intercepts panel item clicks. When the VIP info reports free access, it returns true at once.
 * Otherwise it shows a VIP guide dialog picked by panel type and returns false.
 */
package unnamed

import com.yy.yycampro.baselib.api.vip.IVipService
import com.yy.yycampro.home.main.beauty.BeautyManager
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.IPanelItemClickInterceptor
import tv.athena.live.beauty.core.api.PanelItemPanelType

class VipPanelItemInterceptor(val beautyManager: BeautyManager) :
    IPanelItemClickInterceptor {

    override suspend fun onPanelItemClick(clickContext: PanelItemClickContext): Boolean {
        KLog.i("BeautyManager", "panelItemClickInterceptor: ${clickContext.panelType}")
        // Any missing link in the chain (no service, no vipInfo, a null value) counts as no free
        // access, because the result must equal true.
        val hasFreeAccess = AxisCenter.serviceLookup.getService(IVipService::class.java)?.vipInfo?.value?.hasFreeAccess() == true
        if (hasFreeAccess) {
            return true
        }
        // A null deviceSupport counts as unsupported; the same flag goes to every dialog.
        val supported = ActivityTracker.deviceSupport?.isSupported() ?: false
        // Gesture and Emoji share one dialog code, Matting has its own, and every other type falls
        // back to a third.
        when (clickContext.panelType) {
            PanelItemPanelType.Gesture, PanelItemPanelType.Emoji -> {
                // 手势、表情弹窗
                ServiceAccessor.getVipService()?.showVipGuideDialog(7, supported)
            }
            PanelItemPanelType.Matting -> { // 抠图弹窗
                ServiceAccessor.getVipService()?.showVipGuideDialog(8, supported)
            }
            else -> { // 默认弹窗
                ServiceAccessor.getVipService()?.showVipGuideDialog(9, supported)
            }
        }
        return false
    }
}
