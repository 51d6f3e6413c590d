/*
 * Starts or stops the heartbeat as the live platform set changes. A non-empty set restarts a
 * PingLoop on the IO scope, and an empty set cancels the running job.
 */
package com.yy.yycampro.home.impl.platformauth

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes
import unnamed.LogUtil

class PingJobController(

  private val service: PlatformAuthService,
) : FlowCollector<Set<String>> {
  override suspend fun emit(value: Set<String>) {
    if (value.isEmpty()) {
      // 停止心跳
      if (service.pingJob != null) {
        service.pingJob?.cancel()
        service.pingJob = null
        LogUtil.log(
          "ping: 停止心跳， livePlatformSet=",
          service._livePlatformSet.value.joinToString(),
          service.TAG,
        )
      }
    } else {
      // 启动定时心跳
      service.pingJob?.cancel()
      service.pingJob = CoroutineScopes.ioScope.launch {
        PingLoop(service).run(this)
      }
      KLog.i(service.TAG, "ping: 开始心跳")
    }
  }

}
