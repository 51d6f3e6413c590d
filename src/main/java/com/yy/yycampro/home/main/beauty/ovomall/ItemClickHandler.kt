/*
 * Click on one beauty-mall product tile.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import unnamed.OvoMallItem

fun interface ItemClickHandler {
    fun onUnusual(item: OvoMallItem)
}
