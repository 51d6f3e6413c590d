/*
 * Each time its Timer fires, sends a status bundle to the file-transfer service's messenger.
 */
package unnamed

import android.os.Message
import java.util.TimerTask
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.klog.api.KLog

internal class ServiceHeartbeatTask(private val process: FileTransferProcess) : TimerTask() {
    /**
     * The action to be performed by this timer task.
     */
    override fun run() {
      // 把状态码 3000 打包后经服务进程的 messenger 发出
      val bundle = CommonHelpers.createIntBundle(3000, "bundle_respond3")
      val message = Message.obtain()
      message.data = bundle
      // If the message manager or messenger is null, nothing is sent; a send exception is logged
      // and swallowed, because an exception escaping a TimerTask would stop its Timer.
      try {
        process.messageManager?.replyTo?.send(message)
      } catch (e: Exception) {
        KLog.w("FileTransmissionService", "serviceMessageManager?.replyTo?.send(message) exception: ${e.message}")
      }
    }
  }
