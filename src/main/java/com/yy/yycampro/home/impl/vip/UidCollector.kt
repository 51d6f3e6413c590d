/*
 * Follows the login uid for the VIP service: a signed-in uid queries that user's membership, and
 * signing out (uid 0) clears it.
 */
package com.yy.yycampro.home.impl.vip

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.klog.api.KLog

class UidCollector(private val service: VipServiceImpl) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        KLog.i("VipServiceImpl", "uid changed: $value")
        if (value > 0L) service.queryVipInfo(value) else service.clearVip()
    }
}
