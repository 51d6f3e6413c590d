/*
 * Resolves IMultiPushStreamService to a new MultiPushStreamService from the home platformauth
 * implementation whenever buildAxisPoint is called.
 */
package com.yy.yycampro.baselib.api.home.platformauth

import com.yy.yycampro.home.impl.platformauth.MultiPushStreamService
import unnamed.AxisPointBuilder

class `IMultiPushStreamService$$AxisBinder` : AxisPointBuilder<IMultiPushStreamService> {

    override fun buildAxisPoint(c: Class<IMultiPushStreamService>): IMultiPushStreamService {
        return MultiPushStreamService()
    }
}
