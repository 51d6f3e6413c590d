/*
 * Gates behaviour on VIP status, using the IVipService looked up through AxisCenter.
 */
package unnamed

import com.yy.yycampro.baselib.api.vip.IVipService

object VipChecker {
    /**
     * 检查是否为VIP用户，如果是则返回true；如果不是则调用传入的方法，并重新查询VIP状态。
     *
     * @param onNotVip 非VIP用户时调用的方法
     * @return 如果用户是VIP，则返回true；否则返回false。
     */
    fun checkVipOrInvoke(onNotVip: () -> Unit): Boolean {
        val serviceV2 = AxisCenter.service<IVipService>()
        // When the service is missing, the user counts as not VIP: the callback still runs, false
        // is returned, and queryVip is skipped.
        if (serviceV2?.isVip() == true) {
            return true
        } else {
            onNotVip.invoke()
            serviceV2?.queryVip()
            return false
        }
    }
}
