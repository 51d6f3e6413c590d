/*
 * VIP contract: vip info, vip state and the user identity as StateFlows, plus init, query, trial
 * claim, guide-dialog and pre-live downgrade actions.
 */
package com.yy.yycampro.baselib.api.vip

import kotlinx.coroutines.flow.StateFlow
import unnamed.VipInfo

interface IVipService {

    val vipInfo: StateFlow<VipInfo?>

    val vipState: StateFlow<Int>

    /**
     * 用户自定义身份
     */
    val userStateFlow: StateFlow<Int>

    fun init()

    fun showVipGuideDialog(dismissType: Int, isSubscribeSuccess: Boolean)

    fun claimTrial()

    fun queryVip()

    fun downgradeBeforeStartLiveIfNotVip()

    fun isVip(): Boolean

}
