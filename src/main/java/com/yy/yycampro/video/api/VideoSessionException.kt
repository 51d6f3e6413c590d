/*
 * Failure of a video session call, carrying the reason callers map to their own codes.
 */
package com.yy.yycampro.video.api

class VideoSessionException(val reason: VideoFailureReason, message: String?) : Exception(message)
