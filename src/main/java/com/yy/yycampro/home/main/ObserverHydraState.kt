/*
 * Tracks the login state stream and, on each change into logged-in except the first one seen,
 * re-queries VIP and sends a membership notice to the web layer, at most once per 30 s. All state
 * is kept in local variables of observe(), so each call starts fresh.
 */
package com.yy.yycampro.home.main

import android.os.SystemClock
import com.hydra.Hydra
import com.yy.yycampro.baselib.framework.webview.NativeToWebNotify
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.ServiceAccessor

class ObserverHydraState(private val model: HomeViewModel) {
    internal suspend fun observe() {
        // This holds the previous emission so that repeated LoggedIn values do nothing. It starts
        // false, so a first LoggedIn value counts as a change.
        var 之前是否登录 = false
        var 是否已处理首次登录 = false
        var 上次补拉vip时刻ms = 0L
        model.latestValueFlow.collect {
            val 是否登录 = it == Hydra.State.LoggedIn
            if (是否登录 && !之前是否登录) {
                if (!是否已处理首次登录) {
                    // 首次登录：已由初始化覆盖，这里跳过，只记一笔但不补拉。
                    是否已处理首次登录 = true
                    KLog.i("HomeViewModel", "hydra initial login, skip vip reconcile (covered by init)")
                } else {
                    // 非首次登录(重登)才补拉 VIP：重新查询 VIP，并重发 MembershipNoticeUnicast，
                    // 弥补错过的会员单播。
                    // 30s 冷却，冷却期内跳过
                    val 当前ms = SystemClock.elapsedRealtime()
                    // The last-run time starts at 0 and elapsedRealtime counts from boot. With
                    // re-logins at 100 s and 120 s of uptime, the first passes because 100000 - 0
                    // is at least 30000, and the second is skipped because 20000 is less than
                    // 30000.
                    if (当前ms - 上次补拉vip时刻ms >= 30_000L) {
                        上次补拉vip时刻ms = 当前ms
                        KLog.i("HomeViewModel", "hydra re-login, re-query vip to reconcile missed membership unicast")
                        ServiceAccessor.getVipService()?.queryVip()
                        val json = JSONObject().put("action", "MembershipNoticeUnicast").toString()
                        NativeToWebNotify.notifyWeb(json)
                    } else {
                        KLog.i("HomeViewModel", "hydra re-login, skip vip reconcile within cooldown")
                    }
                }
            }
            // This updates on every emission, logout included, so a logout followed by a login
            // makes a new change.
            之前是否登录 = 是否登录
        }
    }
}
