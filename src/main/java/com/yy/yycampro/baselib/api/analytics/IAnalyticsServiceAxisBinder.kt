/*
 * Builds IAnalyticsService as a new AnalyticsServiceImpl from the login implementation package on
 * each buildAxisPoint call.
 */
package com.yy.yycampro.baselib.api.analytics

import com.yy.yycampro.login.impl.AnalyticsServiceImpl
import unnamed.AxisPointBuilder

class `IAnalyticsService$$AxisBinder` : AxisPointBuilder<IAnalyticsService> {

    override fun buildAxisPoint(c: Class<IAnalyticsService>): IAnalyticsService {
        return AnalyticsServiceImpl()
    }
}
