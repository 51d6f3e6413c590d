/*
 * Periodic task that reads the owner's NDI sender receiver count, logs it and sets the owner's
 * live state; it does nothing while ndiSend is null.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.NDILiveState
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection
import java.util.TimerTask
import tv.athena.klog.api.KLog

class NdiReceiverCheckTask(private val owner: NdiOutputConnection) : TimerTask() {
    override fun run() {
        owner.ndiSend?.let { ndiSend ->
            val receiverCount = ndiSend.getReceiverCount()
            KLog.i("NDIOutputConnection", "NDI receiver count: $receiverCount")
            if (receiverCount > 0) {
                owner.setLiveState(NDILiveState.Connected)
            } else {
                // Only a Connected state drops to ConnectError at zero receivers; a sender still
                // waiting for its first receiver keeps its state.
                if (owner.liveState == NDILiveState.Connected) {
                    owner.setLiveState(NDILiveState.ConnectError)
                }
            }
        }
    }
}
