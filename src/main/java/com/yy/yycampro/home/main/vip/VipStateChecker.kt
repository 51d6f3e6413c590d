package com.yy.yycampro.home.main.vip

import com.yy.yycampro.baselib.api.vip.IVipService
import unnamed.AxisCenter

object VipStateChecker {

    /**
     * 校验 VIP 状态。
     * - 当 VIP 有效：返回 true；
     * - 当 VIP 无效：调用 [onNotVip]，可按需执行 [IVipService.downgradeBeforeStartLiveIfNotVip]，并返回 false。
     */
    fun checkVip(
        clearOnFail: Boolean,
        onNotVip: () -> Unit
    ): Boolean {
        val vipService = AxisCenter.serviceLookup.getService(IVipService::class.java)
        // A missing service counts as not VIP, the same as isVip() returning false.
        val isVip = vipService?.isVip() == true
        if (isVip) return true

        // Runs on every non-VIP result, even with no service, and before the downgrade.
        onNotVip()
        if (clearOnFail) {
            // Skipped when the service is missing, so clearOnFail has no effect then.
            vipService?.downgradeBeforeStartLiveIfNotVip()
        }
        return false
    }
}
