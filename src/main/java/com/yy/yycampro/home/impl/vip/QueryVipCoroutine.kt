/*
 * Logs the uid, then delegates to impl.queryVipInfo, the same refresh ClaimTrialCoroutine runs
 * after a successful claim.
 */
package com.yy.yycampro.home.impl.vip

import unnamed.LogFormatter

/**
 * queryVip by interface
 * @param uid 当前用户的uid
 */
internal class QueryVipCoroutine(
    private val uid: Long,
    private val impl: VipServiceImpl,
) {
    suspend operator fun invoke() {
        LogFormatter.logLong("query Vip by interface ", uid, "VipServiceImpl")
        impl.queryVipInfo(uid)
    }
}
