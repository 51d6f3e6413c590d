/*
 * Finds the login service through the service lookup; null when none is registered.
 */
package unnamed

import com.yy.yycampro.baselib.api.login.ILoginService

object LoginServiceProvider {
    fun getLoginService(): ILoginService? = AxisCenter.getService(ILoginService::class.java)
}
