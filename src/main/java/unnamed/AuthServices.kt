package unnamed

import com.yy.yycampro.baselib.api.home.platformauth.IPlatformAuthService

/** The platform auth service of the RTMP pages. */
object AuthServices {
    fun platformAuth(): IPlatformAuthService? = ServiceAccessor.getPlatformAuthService()
}
