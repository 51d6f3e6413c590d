/*
 * Lifecycle states of a video session.
 */
package com.yy.yycampro.video.api

enum class VideoSessionState {
    IDLE,
    STARTING,
    RUNNING,
    SWITCHING,
    STOPPING,
    STOPPED,
    ERROR,
    RELEASED
}
