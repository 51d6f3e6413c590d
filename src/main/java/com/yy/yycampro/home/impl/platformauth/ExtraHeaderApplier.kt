/*
 * Writes each key and value of the optional map into the headers; a null map does nothing.
 * fetchPlatformAuthInfoList applies it, with the same per-entry assignment as HeaderApplier.
 */
package com.yy.yycampro.home.impl.platformauth

import unnamed.HeaderTokenValidator

/**
 * 可选；null 或空 Map 不写入；非空则逐项写入 Header。
 */
class ExtraHeaderApplier(
  private val map: Map<String, String>?,
) : Function1<HeaderTokenValidator, Unit> {
  override fun invoke(headers: HeaderTokenValidator) {
    map?.forEach { (key, value) ->
      headers.setValue(key, value)
    }
  }
}
