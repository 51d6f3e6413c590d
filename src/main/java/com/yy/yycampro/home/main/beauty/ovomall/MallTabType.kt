/*
 * Tabs of the beauty mall.
 */
package com.yy.yycampro.home.main.beauty.ovomall

enum class MallTabType { BEAUTY_FORMULA }
