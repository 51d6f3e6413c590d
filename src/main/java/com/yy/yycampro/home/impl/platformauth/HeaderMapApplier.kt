/*
 * Copies every entry of the optional map onto the headers; a null map changes
 * nothing.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.http.HeadersBuilder

class HeaderMapApplier(
  private val map: Map<String, String>?,
) : Function1<HeadersBuilder, Unit> {
  override fun invoke(headers: HeadersBuilder) {
    map?.forEach { (key, value) ->
      headers[key] = value
    }
  }
}
