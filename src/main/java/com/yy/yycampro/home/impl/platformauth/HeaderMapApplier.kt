/*
 * Copies every entry of the optional map onto the headers through setValue; a null map changes
 * nothing.
 */
package com.yy.yycampro.home.impl.platformauth

import unnamed.HeaderTokenValidator

class HeaderMapApplier(
  private val map: Map<String, String>?,
) : Function1<HeaderTokenValidator, Unit> {
  override fun invoke(headers: HeaderTokenValidator) {
    map?.forEach { (key, value) ->
      headers.setValue(key, value)
    }
  }
}
