/*
 * Holds the title, description, image resource and button text for a guide step.
 */
package com.yy.yycampro.home.main.ui.guide

import androidx.annotation.DrawableRes

data class GuideStartwayRes(
    val title: String,
    val desc: String,
    @DrawableRes val imageRes: Int,
    val btnText: String
) {
    override fun toString(): String {
        return "GuideStartwayRes(title=$title, desc=$desc, img=$imageRes, btnText=$btnText)"
    }
}
