/*
 * Binding returns a new empty Binder each time; the service keeps no state and offers no calls.
 */
package tv.athena.filetransfer.impl.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class ForegroundAssistService : Service() {
    override fun onBind(intent: Intent): IBinder {
        return AssistBinder()
    }

    inner class AssistBinder : Binder() {
        fun getService(): ForegroundAssistService = this@ForegroundAssistService
    }
}
