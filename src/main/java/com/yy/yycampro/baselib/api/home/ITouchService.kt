/*
 * Touch state of the home screen: the clean-screen mode (controls hidden) and whether vertical
 * swipes are enabled.
 */
package com.yy.yycampro.baselib.api.home

import kotlinx.coroutines.flow.MutableStateFlow

interface ITouchService {
    fun cleanScreen(cleanup: Boolean)
    fun getScreenCleanFlow(): MutableStateFlow<Boolean>
    fun isEnableSwipeVertical(): Boolean
    fun isScreenClean(): Boolean
    fun setSwipeVerticalEnable(isEnable: Boolean)
}
