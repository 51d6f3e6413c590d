/*
 * Result of ThunderVideoOutput.runAction: Success, or Failure carrying the error.
 */
package com.yy.yycampro.video.adapter.thunder

import unnamed.ThunderOutputError

sealed class VideoResult {
    object Success : VideoResult()
    data class Failure(val error: ThunderOutputError) : VideoResult()
}
