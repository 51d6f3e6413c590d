/*
 * Receives virtual-camera messages and status changes from the PC link and acts on them against
 * the manager's current pcLincParam. Both callbacks first drop events when no link parameters are
 * set or the cid differs, then branch on the message type or status code. Messages set or return
 * thunder parameters, switch the auto-parameter timer, stop the link, or stop and restart it on a
 * background coroutine. Statuses move PCLiveState, send the ready message and record auto-link
 * history on connect, and clear the parameters, cache and timer on a disconnect or an error.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.ultron.PcLiveMessageUtils
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.FindPcData
import unnamed.AutoLinkRecord
import unnamed.CameraListener
import unnamed.CoroutineScopes
import unnamed.ErrorLogUtil
import unnamed.LogFormatter
import unnamed.LogUtil
import unnamed.LogUtils
import unnamed.StatisticsReporter2

/**
 * 虚拟摄像头事件回调
 *
 * - onVirtualCameraMessage：处理 type==0（设置 thunder 参数）/2（获取参数）/6（自动参数开关）/7（停止）/8（重启）
 * - onVirtualCameraStatus：根据连接状态更新 PCLiveState
 */
internal class VirtualCameraEventListener(
    private val liveManager: PcLiveManager
) : CameraListener() {

    override fun onVirtualCameraMessage(cid: String?, traceId: Int, type: Int, data: ByteArray?, length: Int) {
        val p = liveManager
        // Null data decodes as an empty string, so msg is never null; length is taken from the
        // caller and not from msg.
        val msg = String(data ?: ByteArray(0), Charsets.UTF_8)
        val tag = "PcLiveManager"
        val builder = LogUtils.newBuilderInt(traceId, "onVirtualCameraMessage: cid:", cid, ", traceId:", ", type:")
            .append(type).append(", msg:").append(msg).append(", length:")
        LogFormatter.logWithTag(builder, length, tag)

        // Snapshot used for the rest of the handler, even if the field is reassigned meanwhile.
        val pcLincParam = p.pcLincParam
        if (pcLincParam == null) {
            KLog.w(tag, "onVirtualCameraMessage: mPcLincParam is null. 忽略消息")
            return
        }
        // Captured before the cid check and possibly null; it is handed to the thunder actions and
        // the restart below.
        val cur = p.getCurrentParticipation()
        // cid 不一致直接忽略
        if (cid == null || cid != pcLincParam.cid) {
            KLog.w(tag, "onVirtualCameraMessage: cid不同, mPcLincParam:$pcLincParam, 忽略消息")
            return
        }
        // Any type not listed here is only logged, with no further effect.
        when (type) {
            0 -> {
                LogUtil.logLength(length, "onVirtualCameraMessage: 收到设置thunder参数的请求。 len=", tag)
                if (length > 0) {
                    // The check and reconnect actions are bound to the snapshot parameters and the
                    // participation captured for this message.
                    p.ultronController.enqueueThunderMsg(
                        cid, traceId, msg,
                        ConnectionCheck(p, pcLincParam, cur),
                        ReconnectAction(p, pcLincParam, cur, cid, traceId)
                    )
                } else {
                    KLog.i(tag, "onVirtualCameraMessage: 收到设置thunder参数的请求,空消息，回应空消息")
                }
            }
            2 -> {
                KLog.i(tag, "onVirtualCameraMessage: 收到获取thunder参数的请求")
                // 回应 thunder 参数
                val sending = p.ultronController.buildCameraParamsJson(true)
                val bytes = sending.encodeToByteArray()
                KLog.i("PcLiveMessageUtils", "sendThunderParamToPc: len=${bytes.size}, msg=$sending")
                // The reply reuses the request's traceId and is sent as message type 3.
                PcLiveMessageUtils.sendVirtualCameraMessage(cid, traceId, 3, bytes, bytes.size)
            }
            6 -> {
                KLog.i(tag, "onVirtualCameraMessage: 收到发送自动参数的开关请求")
                // PC 控制是否自动发送参数
                try {
                    // Malformed JSON is caught and logged; a missing broadcastEnable key leaves
                    // the flag and the timer unchanged.
                    val json = JSONObject(msg)
                    if (json.has("broadcastEnable")) {
                        // Only the value 1 enables; for example, {"broadcastEnable":2} yields
                        // false and stops the timer.
                        val enable = json.optInt("broadcastEnable", 0) == 1
                        KLog.i(tag, "onVirtualCameraMessage: 收到发送自动参数的开关请求: enable=$enable")
                        // startingPc is the flag PcLinkTimeoutTask checks before sending anything,
                        // so clearing it also turns later runs of that task into no-ops.
                        p.startingPc = enable
                        if (enable) {
                            // 开启定时发送自动参数
                            p.startSendAutoParamTimer()
                        } else {
                            p.stopSendAutoParamTimer()
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogUtil.logErrorWithMessage(e, "onVirtualCameraMessage: AutoParamUpdateControlByPc ", tag)
                }
            }
            7 -> {
                KLog.i(tag, "onVirtualCameraMessage: 收到停止连接的请求")
                // 停止连接
                p.stopPcLink(true)
            }
            8 -> {
                // 重启连接
                KLog.i(tag, "onVirtualCameraMessage: 收到重启连接的请求")
                // Read from the snapshot before stopPcLink, so the restart reuses the old
                // connection type and items.
                val connectType = pcLincParam.connectType
                val items = pcLincParam.ips
                // 把当前 Participation 的 captureRun 接管到重启协程
                val keepaliveCaptureRun: ScreenCaptureRun? = cur?.participation?.captureRun
                // captureRun has already been read above, so the restart gets the value from the
                // participation that was current when the message arrived.
                p.stopPcLink(true)
                // The restart runs on the default scope, not on the main scope used to start a
                // link.
                CoroutineScopes.defaultScope.launch {
                    restartPcLinkWork(keepaliveCaptureRun, p, connectType, items)
                }
            }
        }
    }

    override fun onVirtualCameraStatus(status: Int, cid: String?, msg: String?) {
        val p = liveManager
        val tag = "PcLiveManager"
        val builder = LogUtils.newBuilderInt(status, "onVirtualCameraStatus: cid:", cid, ", status:", ", msg:")
        LogUtil.logStatus(builder, msg, tag)

        // Statuses that arrive after the parameters have been cleared are logged as errors and
        // ignored.
        val pcLincParam = p.pcLincParam
        if (pcLincParam == null) {
            KLog.e(tag, "onVirtualCameraStatus: mPcLincParam is null. 忽略状态")
            return
        }
        if (cid == null || cid != pcLincParam.cid) {
            KLog.w(tag, "onVirtualCameraStatus: cid不同, mPcLincParam:$pcLincParam, 忽略状态")
            return
        }
        // On a USB link -3 is the transport's "no PC accessory yet" (or permission refused): it checks
        // again every few seconds, so the link keeps waiting for the PC.
        if (status == -3 && pcLincParam.connectType == 1) return
        // Other status values, such as 0 or 1, change nothing here.
        when (status) {
            2 -> {
                // The state moves to Connected first, which VideoFrameObserver requires before it
                // forwards any frames.
                p.updatePcLiveState(PCLiveState.Connected)
                // 通知 PC 已就绪
                val sending = p.ultronController.buildCameraParamsJson(false)
                val bytes = sending.encodeToByteArray()
                KLog.i("PcLiveMessageUtils", "sendReadyMsgToPc: len=${bytes.size}, msg=$sending")
                // The ready message is sent as message type 4.
                PcLiveMessageUtils.sendVirtualCameraMessage(cid, pcLincParam.linkId, 4, bytes, bytes.size)
                // Only connect types 1 and 2 report this event; reportLiveSuccess runs for every
                // type.
                when (pcLincParam.connectType) {
                    1 -> StatisticsReporter2.reportEvent("60139383", hashMapOf("entry_type" to "USB"))
                    2 -> StatisticsReporter2.reportEvent("60139383", hashMapOf("entry_type" to "WIFI（扫码）"))
                }
                StartModeRepo.reportLiveSuccess("1")
                when (pcLincParam.connectType) {
                    1 -> p.updateAutoLinkHistory(AutoLinkRecord(1, "", false))
                    2 -> {
                        // For the Wi-Fi path, the record keeps the selected item's key and true;
                        // with no selection it stores an empty key and false, the same as USB.
                        val selected = pcLincParam.pc as? FindPcData
                        if (selected == null) {
                            p.updateAutoLinkHistory(AutoLinkRecord(2, "", false))
                        } else {
                            p.updateAutoLinkHistory(AutoLinkRecord(2, selected.key, true))
                        }
                    }
                }
            }
            // A normal end clears the parameters, so later messages for this cid are ignored by
            // the null check.
            3 -> {
                p.updatePcLiveState(PCLiveState.Disconnect)
                p.pcLincParam = null
                p.ultronController.resetPcParamCache()
                p.stopSendAutoParamTimer()
            }
            -2, -3, -100, -1 -> {
                // 异常断开
                if (p.liveState.value == PCLiveState.Connected) {
                    // The resulting state depends on the previous one: a drop from Connected shows
                    // ConnectError, while a failure before connecting shows Disconnect.
                    p.updatePcLiveState(PCLiveState.ConnectError)
                } else {
                    p.updatePcLiveState(PCLiveState.Disconnect)
                }
                // Read before pcLincParam is set to null on the next lines; read afterwards, it
                // would always be null.
                val curCid = p.pcLincParam?.cid
                // The report runs on the IO scope with the snapshot taken before the clear.
                CoroutineScopes.ioScope.launch { reportCameraStatusWork(pcLincParam, curCid, p) }
                p.pcLincParam = null
                p.ultronController.resetPcParamCache()
                p.stopSendAutoParamTimer()
            }
        }
    }
}
