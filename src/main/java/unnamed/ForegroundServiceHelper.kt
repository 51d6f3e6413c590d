/*
 * Provides an inner ServiceConnection for a foreground assist service, which casts the received
 * binder to the service's AssistBinder and logs connect and disconnect events. The companion calls
 * Process.myPid when it is first loaded and exposes a constant default value of zero.
 */
package unnamed

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Process
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.filetransfer.impl.service.ForegroundAssistService
import tv.athena.klog.api.KLog

class ForegroundServiceHelper {

    var transferProcess: FileTransferProcess? = null

    inner class ForegroundServiceConnection : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            KLog.i("ServiceForegroundHelper", "onServiceConnected")
            // The cast throws ClassCastException if the binder comes from a service whose binder
            // is of another type.
            val binder: ForegroundAssistService.AssistBinder = iBinder as ForegroundAssistService.AssistBinder
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            KLog.d("ServiceForegroundHelper", "onServiceDisconnected")
        }
    }

    companion object {
        @JvmField
        val defaultValue: Int = 0

        init {
            Process.myPid()
        }
    }
}
