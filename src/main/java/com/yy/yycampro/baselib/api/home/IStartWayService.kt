/*
 * How the user starts a live: the current start type (1 = screen record / voice mode, other values
 * the camera modes) as a flow, and whether the start-mode choice is done.
 */
package com.yy.yycampro.baselib.api.home

import kotlinx.coroutines.flow.StateFlow

interface IStartWayService {
    val currentStartLiveType: StateFlow<Int>
    fun setCurrentStartLiveType(type: Int)
    fun setChooseDone(done: Boolean)
}
