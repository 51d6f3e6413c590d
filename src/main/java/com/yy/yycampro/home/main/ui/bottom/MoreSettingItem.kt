/*
 * Describes one entry of the more-settings panel. onClick runs with the item as its receiver and
 * may flip the mutable isChecked.
 */
package com.yy.yycampro.home.main.ui.bottom

import androidx.annotation.DrawableRes

data class MoreSettingItem(
    @param:DrawableRes @field:DrawableRes val iconRes: Int,
    val name: String,
    var isChecked: Boolean = false,
    val isEnabled: Boolean = true,
    val showRedDot: Boolean = false,
    val onClick: MoreSettingItem.() -> Unit
)
