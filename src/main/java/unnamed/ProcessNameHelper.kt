/*
 * Name of the current process, which tells the main process from the push and other ones.
 */
package unnamed

import android.app.Application

object ProcessNameHelper {
    @JvmStatic fun getProcessName(): String = Application.getProcessName()
}
