/*
 * Told which language region the user picked in the region dialog.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import unnamed.RegionItem

fun interface MaterialRegionCallback {
    fun onRegionSelected(item: RegionItem)
}
