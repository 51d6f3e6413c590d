/*
 * A function object whose result depends on mode: 0 yields a Boolean, any other value sends the
 * target's auto parameters to the PC and yields Unit.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager

internal class PcLinkTimeoutTask(
    val manager: PcLiveManager,
    val pcTarget: PcTarget,
    val mode: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (mode) {
            // 目标是当前连接参数对应的目标且处于已连接状态
            0 -> (manager.pcLincParam?.key == pcTarget.key
                    && manager.liveState.value == PCLiveState.Connected)
            else -> {
                manager.ultronController.sendAutoParamToPc(pcTarget.type, pcTarget.key)
                Unit
            }
        }
    }
}
