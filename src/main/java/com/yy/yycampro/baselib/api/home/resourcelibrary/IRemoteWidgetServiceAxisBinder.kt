/*
 * Binds IRemoteWidgetService to RemoteWidgetServiceImpl: each buildAxisPoint call returns a new
 * instance and ignores the class argument.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary

import com.yy.yycampro.home.impl.resourcelibrary.RemoteWidgetServiceImpl
import unnamed.AxisPointBuilder

class `IRemoteWidgetService$$AxisBinder` : AxisPointBuilder<IRemoteWidgetService> {

    override fun buildAxisPoint(clazz: Class<IRemoteWidgetService>): IRemoteWidgetService {
        return RemoteWidgetServiceImpl()
    }
}
