/*
 * Typed shortcuts that look up the camera preview, login, platform auth, remote widget and VIP
 * service interfaces from AxisCenter by class, each returning null when the lookup gives none.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.ICameraPreviewService
import com.yy.yycampro.baselib.api.home.platformauth.IPlatformAuthService
import com.yy.yycampro.baselib.api.home.resourcelibrary.IRemoteWidgetService
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.api.vip.IVipService

object ServiceAccessor {
    /**
     * The as cast to a nullable type passes null through but throws ClassCastException if the
     * returned object does not implement the requested interface; every getter here works the same
     * way.
     */
    /** Callers also read the lookups as properties or under the short names. */
    fun <T> getService(service: Class<T>): T? = AxisCenter.getService(service)

    val cameraPreviewService: ICameraPreviewService?
        @JvmName("cameraPreviewServiceValue") get() = getCameraPreviewService()

    val loginService: ILoginService?
        @JvmName("loginServiceValue") get() = getLoginService()

    fun loginService(): ILoginService? = getLoginService()

    val vipService: IVipService?
        @JvmName("vipServiceValue") get() = getVipService()

    fun vipService(): IVipService? = getVipService()

    @JvmStatic
    fun getCameraPreviewService(): ICameraPreviewService? {
        return AxisCenter.getService(ICameraPreviewService::class.java) as ICameraPreviewService?
    }

    @JvmStatic
    fun getLoginService(): ILoginService? {
        return AxisCenter.getService(ILoginService::class.java) as ILoginService?
    }

    @JvmStatic
    fun getPlatformAuthService(): IPlatformAuthService? {
        return AxisCenter.getService(IPlatformAuthService::class.java) as IPlatformAuthService?
    }

    @JvmStatic
    fun getRemoteWidgetService(): IRemoteWidgetService? {
        return AxisCenter.getService(IRemoteWidgetService::class.java) as IRemoteWidgetService?
    }

    @JvmStatic
    fun getVipService(): IVipService? {
        return AxisCenter.getService(IVipService::class.java) as IVipService?
    }
}
