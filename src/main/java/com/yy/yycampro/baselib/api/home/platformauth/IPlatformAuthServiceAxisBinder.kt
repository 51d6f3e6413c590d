/*
 * Provides IPlatformAuthService as a new PlatformAuthService instance from the home platformauth
 * implementation on each buildAxisPoint call.
 */
package com.yy.yycampro.baselib.api.home.platformauth

import com.yy.yycampro.home.impl.platformauth.PlatformAuthService
import unnamed.AxisPointBuilder

class `IPlatformAuthService$$AxisBinder` : AxisPointBuilder<IPlatformAuthService> {

    override fun buildAxisPoint(c: Class<IPlatformAuthService>): IPlatformAuthService {
        return PlatformAuthService()
    }
}
