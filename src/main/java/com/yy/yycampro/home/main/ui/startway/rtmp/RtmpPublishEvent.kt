/*
 * Defines the closed set of events a publish session can emit: status, warning and loss reports
 * for RTMP, and the same three as separate subtypes for SRT, each carrying a publish id and url.
 * It also includes a probe result with status and bitrate, and a stop request listing urls with an
 * optional failure detail.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

sealed class RtmpPublishEvent {
    data class PublishStatus(
        val publishId: Int,
        val status: Int,
        val url: String
    ) : RtmpPublishEvent()

    data class PublishWarning(
        val publishId: Int,
        val warnCode: Int,
        val msg: String,
        val url: String
    ) : RtmpPublishEvent()

    data class PublisherLoss(
        val publishId: Int,
        val result: Int,
        val url: String
    ) : RtmpPublishEvent()


    data class SrtPublishStatus(
        val publishId: Int,
        val status: Int,
        val url: String
    ) : RtmpPublishEvent()

    data class SrtPublishWarning(
        val publishId: Int,
        val warnCode: Int,
        val msg: String,
        val url: String
    ) : RtmpPublishEvent()

    data class SrtPublisherLoss(
        val publishId: Int,
        val result: Int,
        val url: String
    ) : RtmpPublishEvent()

    data class ProbeResult(
        val status: Int,
        val bitrate: Int
    ) : RtmpPublishEvent()

    data class PublishStopRequested(
        val urls: List<String>,
        val failDetail: String?
    ) : RtmpPublishEvent()
}
