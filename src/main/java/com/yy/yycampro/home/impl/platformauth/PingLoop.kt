/*
 * Runs the heartbeat loop. While the scope is active, it pings the server every 10 seconds with
 * the current live platform set. Platforms whose ping returned a nonzero code are published as a
 * ping error event.
 */
package com.yy.yycampro.home.impl.platformauth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.ServerUrls2

internal class PingLoop(
  private val service: PlatformAuthService,
) {

  suspend fun run(scope: CoroutineScope) {
    while (scope.isActive) {
      KLog.d(
        service.TAG,
        "ping: 发送心跳， livePlatformSet=" + service._livePlatformSet.value.joinToString(),
      )
      val url = ServerUrls2.instance.streamPingUrl
      // The set is read again each round, so changes apply from the next ping; for example,
      // platforms a and b are sent as platformArr=a,b.
      val params = mapOf("platformArr" to service._livePlatformSet.value.joinToString(","))
      val result = withContext(Dispatchers.IO) {
        PingHttpRequest(url, null, params).execute()
      }.getOrNull()
      KLog.d(service.TAG, "ping: 心跳返回：$result")
      // A failed request gives null and skips reporting; an event is emitted only when at least
      // one platform failed.
      result?.data?.mapNotNull {
        if (it.code == 0) null else {
          KLog.i(service.TAG, "ping: 心跳出错：message=$it")
          it.platform
        }
      }?.takeIf { it.isNotEmpty() }?.let { platforms ->
        service._pingErrorEvent.tryEmit(platforms)
      }
      delay(10_000)
    }
  }
}
