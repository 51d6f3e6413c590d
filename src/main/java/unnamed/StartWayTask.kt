/*
 * A function object whose result depends on mode: 0 yields a Boolean (this link is the current one
 * and connected), any other value sends the link's auto parameters to the PC and yields Unit.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager

internal class StartWayTask(
    val manager: PcLiveManager,
    val params: PcLinkParam,
    val mode: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (mode) {
            // 目标是当前连接参数对应的目标且处于已连接状态
            0 -> (manager.pcLincParam?.cid == params.cid
                    && manager.liveState.value == PCLiveState.Connected)
            else -> {
                manager.ultronController.sendAutoParamToPc(params.linkId, params.cid)
                Unit
            }
        }
    }
}
