/*
 * Writes each key and value of the optional map into the headers; a null map does nothing.
 */
package com.yy.yycampro.home.impl.platformauth

import unnamed.HeaderTokenValidator

class ExtraHeaderApplier(
  private val map: Map<String, String>?,
) : Function1<HeaderTokenValidator, Unit> {
  override fun invoke(headers: HeaderTokenValidator) {
    map?.forEach { (key, value) ->
      headers.setValue(key, value)
    }
  }
}
