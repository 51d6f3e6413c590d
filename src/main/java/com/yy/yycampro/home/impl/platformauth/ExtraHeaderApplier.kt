/*
 * Writes each key and value of the optional map into the headers; a null map does nothing.
 * fetchPlatformAuthInfoList applies it, with the same per-entry assignment as HeaderApplier.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.http.HeadersBuilder

/**
 * 可选；null 或空 Map 不写入；非空则逐项写入 Header。
 */
class ExtraHeaderApplier(
  private val map: Map<String, String>?,
) : Function1<HeadersBuilder, Unit> {
  override fun invoke(headers: HeadersBuilder) {
    map?.forEach { (key, value) ->
      headers[key] = value
    }
  }
}
