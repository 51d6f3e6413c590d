/*
 * Handles each uid from a flow: a positive uid requests the platform auth list, otherwise the auth
 * info list is emptied.
 */
package com.yy.yycampro.home.impl.platformauth

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.klog.api.KLog
import unnamed.LogFormatter

class UidLoginCollector(
  private val service: PlatformAuthService,
) : FlowCollector<Long> {
  override suspend fun emit(value: Long) {
    if (value > 0L) {
      LogFormatter.log("init: 登录成功 uid=", value, service.TAG)
      service.requestPlatformAuthList()
    } else {
      KLog.i(service.TAG, "init: 退出登录成功")
      service._platformAuthInfoFlow.tryEmit(emptyList())
    }
    // Runs in both branches, so live platforms restart empty after any login change.
    service._livePlatformSet.tryEmit(emptySet())
  }
}
