/*
 * Each timer run wraps a bundle from c_2.b in a pooled Message and sends it through the process's
 * messenger. A failed send is logged as a warning and is not rethrown.
 */
package tv.athena.filetransfer.impl.service

import android.os.Message

import androidx.camera.core.impl.c_2

import java.util.TimerTask

import tv.athena.klog.api.KLog

internal class FileTransferProcessTimerTask(val process: FileTransferProcess) : TimerTask() {
    override fun run() {
        val data = c_2.b(3000, "bundle_respond3")
        val msgRespond = Message.obtain()
        msgRespond.data = data
        try {
            // If messageManager or messenger is null, the safe calls skip the send without error.
            process.messageManager?.messenger?.send(msgRespond)
        } catch (e: Exception) {
            KLog.w(TAG, "serviceMessageManager?.serviceMessenger?.send(message) exception: ${e.message}")
        }
    }
}
