/*
 * Holds a ServiceConnection for ForegroundAssistService that logs connect and disconnect events
 * and gets the service instance through its local binder. The class also keeps a nullable process
 * reference and two ids in its companion.
 */
package tv.athena.filetransfer.impl.util

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.filetransfer.impl.service.ForegroundAssistService
import tv.athena.klog.api.KLog

class ServiceForegroundHelper {

    inner class AssistServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            KLog.i("ServiceForegroundHelper", "onServiceConnected")
            // The AssistBinder cast works only when ForegroundAssistService runs in this same
            // process.
            val assistService: ForegroundAssistService = (binder as ForegroundAssistService.AssistBinder).getService()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            KLog.d("ServiceForegroundHelper", "onServiceDisconnected")
        }
    }


    private var process : FileTransferProcess? = null

    companion object {
        /**
         * Set once, when the companion is first initialized, so it is the pid of the process that
         * loaded this class.
         */
        private val defaultId: Int = android.os.Process.myPid()
        private val id: Int = 0
    }
}
