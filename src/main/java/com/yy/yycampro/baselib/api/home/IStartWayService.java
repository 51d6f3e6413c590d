/*
 * How the user starts a live: the current start type (1 = screen record / voice mode, other values
 * the camera modes) as a flow, and whether the start-mode choice is done. Written in Java so that
 * Kotlin callers may read the type both as currentStartLiveType and getCurrentStartLiveType().
 */
package com.yy.yycampro.baselib.api.home;

import kotlinx.coroutines.flow.StateFlow;

public interface IStartWayService {
    StateFlow<Integer> getCurrentStartLiveType();

    void setCurrentStartLiveType(int type);

    void setChooseDone(boolean done);
}
