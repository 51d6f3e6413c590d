/*
 * Reacts to a membership notice by querying VIP info again for the current uid from the login
 * service; when that service is absent, nothing happens.
 */
package com.yy.yycampro.home.impl.vip

import com.yy.yycampro.baselib.api.login.ILoginService
import tv.athena.klog.api.KLog
import unnamed.ServiceAccessor

internal class RegisterVipBroadcastAction(private val impl: VipServiceImpl) {

    suspend operator fun invoke()  {
        val ls: ILoginService? = ServiceAccessor.getLoginService()
        ls?.run {
            val uid = this.getUid()
            KLog.i("VipServiceImpl", "MembershipNoticeUnicast arrive, query vip again")
            impl.queryVipInfo(uid)
        }
    }

}
