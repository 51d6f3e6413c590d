/*
 * Forwards each encoded camera frame to the ultron manager as virtual-camera video, using the cid
 * from pcLincParam. Frames are dropped unless PCLiveState is Connected, the data is present and
 * link parameters exist.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import com.pelmezo.livesdk.video.ICameraEncodedFrameObserver
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.ultron.IUltronManager
import unnamed.AxisCenter

internal class VideoFrameObserver(
    private val liveManager: PcLiveManager
) : ICameraEncodedFrameObserver() {
    override fun onCameraEncodedFrame(data: ByteArray?, len: Int) {
        val p = liveManager
        if (p.liveState.value != PCLiveState.Connected) {
            return
        }
        val current = p.getCurrentParticipation()
        // A null participation makes this comparison false, so frames still go out when there is
        // no participation; they stop only once an exit is requested.
        if (current?.participation?.exitRequested == true) return
        if (data == null) return
        val stream = p.pcLincParam ?: return
        // The manager is looked up through AxisCenter for every frame.
        val ultronManager = AxisCenter.getBinder(IUltronManager::class.java)
        ultronManager?.sendVirtualCameraVideoStream(stream.cid, data, len)
    }
}
