/*
 * Turns stream callbacks into updates of the publish info held by RtmpLiveManager and into events
 * on its eventFlow. Most handlers log, drop callbacks whose publishId, url and protocol no longer
 * match the manager's publish info, write the new field through a copy, then emit an event. Status
 * and loss handlers also call updateRtmpLiveState after emitting, so the live state is recomputed
 * from the info just written. The RTMP and SRT handlers mirror each other and differ only in the
 * protocol they match and the fields they write.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol

import tv.athena.klog.api.KLog

import unnamed.AbstractStreamListener

/**
 * RTMP发布事件监听器
 *
 * 按回调类型分别处理，更新 [RtmpLiveManager] 的发布状态信息，
 * 并通过 [RtmpLiveManager] 的 eventFlow 发出事件。
 */
class RtmpPublishEventListener(
    val manager: RtmpLiveManager
) : AbstractStreamListener() {

    /**
     * 协议可用性探测结果回调
     */
    override fun onOpen(status: Int, bitrate: Int) {
        KLog.i("RtmpLiveManager", "onProbeResult status=$status, bitrate=$bitrate")
        // The probe result carries no publishId or url, so it is written without any match check.
        manager.updatePublishInfo {
            it.copy(probeStatus = status, probeBitrate = bitrate)
        }
        manager.eventFlow.tryEmit(
            RtmpPublishEvent.ProbeResult(status, bitrate)
        )
    }

    /**
     * RTMP 发布器丢失状态回调
     *
     * 仅处理仍与当前发布信息匹配的 URL，忽略过期回调。
     */
    override fun onMessage(publishId: Int, result: Int, url: String) {
        KLog.i("RtmpLiveManager", "onPublisherLossStatus publishId=$publishId, result=$result, url=$url")
        // The match check and the write are one call, which returns false when nothing matched, so
        // a stale callback is dropped before any event goes out.
        val updated = manager.updatePublishInfoIfMatches(publishId, url, PublishProtocol.RTMP) {
            it.copy(rtmpLossStatus = result)
        }
        if (!updated) {
            KLog.w("RtmpLiveManager", "onPublisherLossStatus: ignoring stale callback for url=$url")
            return
        }
        manager.eventFlow.tryEmit(
            RtmpPublishEvent.PublisherLoss(publishId, result, url)
        )
        // Runs after the loss status is stored, so the live state is derived from it.
        manager.updateRtmpLiveState()
    }

    /**
     * RTMP 发布状态回调
     *
     * 仅处理当前仍在发布的 URL 的回调，忽略已移除 URL 的回调。
     */
    override fun onClose(publishId: Int, status: Int, url: String) {
        KLog.i("RtmpLiveManager", "onRtmpPublishStatus publishId=$publishId, status=$status, url=$url")
        // The check is a separate call here, and the following write is keyed by url alone, so
        // publishId and protocol are checked only at this point.
        if (!manager.matchesPublishInfo(publishId, url, PublishProtocol.RTMP)) {
            KLog.w("RtmpLiveManager", "onRtmpPublishStatus: ignoring callback for removed url=$url")
            return
        }
        manager.updatePublishInfoIfExists(url) { it.copy(publishStatus = status) }
        manager.eventFlow.tryEmit(
            RtmpPublishEvent.PublishStatus(publishId, status, url)
        )
        manager.updateRtmpLiveState()
    }

    /**
     * RTMP 发布警告回调
     *
     * 仅处理 warnCode 为 1、4、12 的警告，且仅处理当前仍在发布的 URL。
     */
    override fun onError(publishId: Int, warnCode: Int, msg: String, url: String) {
        KLog.i("RtmpLiveManager", "onRtmpPublishWarning publishId=$publishId, warnCode=$warnCode, msg=$msg, url=$url")
        if (!manager.matchesPublishInfo(publishId, url, PublishProtocol.RTMP)) {
            KLog.w("RtmpLiveManager", "onRtmpPublishWarning: ignoring callback for removed url=$url")
            return
        }
        // Any other warnCode is only logged above and emits nothing; warnCode 2, for example,
        // changes no publish info.
        when (warnCode) {
            1, 4, 12 -> {
                val currentTimeMillis = System.currentTimeMillis()
                manager.updatePublishInfoIfExists(url) {
                    // RTMP warnings store warnProtocol 1 and the SRT handler stores 0, so the shared
                    // warning fields show which protocol raised the latest warning.
                    it.copy(warnProtocol = 1, warnCode = warnCode, msg = msg, timestampMs = currentTimeMillis)
                }
                // No updateRtmpLiveState call follows, so a warning alone leaves the live state
                // unchanged.
                manager.eventFlow.tryEmit(
                    RtmpPublishEvent.PublishWarning(publishId, warnCode, msg, url)
                )
            }

            else -> {} // 仅记录日志，不做额外处理
        }
    }

    /**
     * SRT 发布状态回调
     *
     * 仅处理当前仍在发布的 URL 的回调，忽略已移除 URL 的回调。
     */
    override fun onPing(publishId: Int, status: Int, url: String) {
        KLog.i("RtmpLiveManager", "onSrtPublishStatus publishId=$publishId, status=$status, url=$url")
        if (!manager.matchesPublishInfo(publishId, url, PublishProtocol.SRT)) {
            KLog.w("RtmpLiveManager", "onSrtPublishStatus: ignoring callback for removed url=$url")
            return
        }
        manager.updatePublishInfoIfExists(url) { it.copy(srtPublishStatus = status) }
        manager.eventFlow.tryEmit(
            RtmpPublishEvent.SrtPublishStatus(publishId, status, url)
        )
        manager.updateRtmpLiveState()
    }

    /**
     * SRT 发布警告回调
     *
     * warnCode 为 0 时忽略；仅处理当前仍在发布的 URL。
     */
    override fun onPong(publishId: Int, warnCode: Int, msg: String, url: String) {
        KLog.i("RtmpLiveManager", "onSrtPublishWarning publishId=$publishId, warnCode=$warnCode, msg=$msg, url=$url")
        // Zero is rejected before the match check, so it never touches publish info, even for a
        // current url.
        if (warnCode == 0) {
            KLog.i("RtmpLiveManager", "onSrtPublishWarning: ignoring invalid warning code")
            return
        }
        if (!manager.matchesPublishInfo(publishId, url, PublishProtocol.SRT)) {
            KLog.w("RtmpLiveManager", "onSrtPublishWarning: ignoring callback for removed url=$url")
            return
        }
        val currentTimeMillis = System.currentTimeMillis()
        manager.updatePublishInfoIfExists(url) {
            it.copy(warnProtocol = 0, warnCode = warnCode, msg = msg, timestampMs = currentTimeMillis)
        }
        manager.eventFlow.tryEmit(
            RtmpPublishEvent.SrtPublishWarning(publishId, warnCode, msg, url)
        )
    }

    /**
     * SRT 发布器丢失状态回调
     *
     * 仅处理仍与当前发布信息匹配的 URL，忽略过期回调。
     */
    override fun onCancel(publishId: Int, result: Int, url: String) {
        KLog.i("RtmpLiveManager", "onSrtPublisherLossStatus publishId=$publishId, result=$result, url=$url")
        // The same single-call match and write as the RTMP loss handler, but checked against SRT
        // and writing srtLossStatus.
        val updated = manager.updatePublishInfoIfMatches(publishId, url, PublishProtocol.SRT) {
            it.copy(srtLossStatus = result)
        }
        if (!updated) {
            KLog.w("RtmpLiveManager", "onSrtPublisherLossStatus: ignoring stale callback for url=$url")
            return
        }
        manager.eventFlow.tryEmit(
            RtmpPublishEvent.SrtPublisherLoss(publishId, result, url)
        )
        manager.updateRtmpLiveState()
    }

}
