/*
 * After a web widget's url, name and icon were changed in place (AddWebWidgetClickListener), the
 * resource library saves its widget list again.
 */
package com.yy.yycampro.home.main.resourcelibrary.widget

import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import unnamed.AxisCenter

internal fun editWebWidgetInit() {
    AxisCenter.getService(IResourceLibraryService::class.java)?.updateItems(ResourceType.WidgetType)
}
