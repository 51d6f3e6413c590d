/*
 * Finds the remote widget service through the service lookup; null when none is registered.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.resourcelibrary.IRemoteWidgetService

object RemoteWidgetServiceProvider {
    fun getRemoteWidgetService(): IRemoteWidgetService? = AxisCenter.getService(IRemoteWidgetService::class.java)
}
