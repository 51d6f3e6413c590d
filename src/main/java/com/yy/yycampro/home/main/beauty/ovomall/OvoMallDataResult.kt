/*
 * Holds a server result: a code, a message, a data string and optional extra values.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import androidx.annotation.Keep

@Keep
data class OvoMallDataResult(
	val code: Int?,
	val message: String,
	val data: String,
	val extendMap: Map<String, String>?
)
