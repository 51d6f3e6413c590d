/*
 * A product with a picture, optional beauty data and a mutable selected flag.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import androidx.annotation.Keep

@Keep
data class OvoProductItem(
	val id: Int,
	val name: String,
	val mainPic: String,
	val beautyData: String? = null,
	var isSelect: Boolean = false
)
