/*
 * Forwards one audio buffer to the ultron manager as virtual-camera audio. With no current
 * participation it sends only when the PC start way is active and the live type is not the PC
 * start-live type. With a participation it sends only while holding a lease on it, and only if the
 * cid still matches and no exit has been requested.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import unnamed.AudioStreamData

class SendAudioStreamAction(
    val liveManager: PcLiveManager
) : (String, AudioStreamData, () -> Boolean) -> Unit {
    override fun invoke(cid: String, audioStream: AudioStreamData, isPcStartWay: () -> Boolean) {
        val p = liveManager

        // Used only when there is no participation, so no lease or cid check applies on this path.
        fun sendWithoutLease() {
            if (isPcStartWay() && !PcLiveManager.isPcStartLiveType()) {
                val ultronManager = p.ultronManager
                ultronManager?.sendVirtualCameraAudioStream(cid, audioStream)
            }
        }

        val current = p.getCurrentParticipation()
        if (current == null) {
            sendWithoutLease()
            return
        }
        // cid 与 params 错位，这种情况，直接丢弃
        if (current.params.cid != cid) return

        // 获取租约失败（已释放）时直接返回
        val lease = try {
            current.participation.acquire()
        } catch (_: IllegalStateException) {
            return
        }

        // use releases the lease when the block ends, including on return@use.
        lease.use {
            // Checked again after acquiring, because the current participation can be replaced or
            // asked to exit between the first read and acquire; the identity check also rejects a
            // new participation that has the same cid.
            if (p.getCurrentParticipation() !== current || !isPcStartWay() || current.participation.exitRequested) {
                return@use
            }
            val ultronManager = p.ultronManager
            ultronManager?.sendVirtualCameraAudioStream(current.params.cid, audioStream)
        }
    }
}
