/*
 * Events the RTMP manager sends to its pages: publishes that stopped, with the reason if any.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

sealed class RtmpEvent {
    data class PublishStopEvent(val urls: List<String>, val reason: String?) : RtmpEvent()
}
