/*
 * Remote widgets of the resource library: the widgets added and available, querying and deleting
 * them, and opening a widget's settings page.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.WidgetData

interface IRemoteWidgetService {
    fun deleteWidgetList(deleteList: List<String>)
    val addedWidgetList: List<ResourceItem.WidgetItem>
    val availableWidgetList: List<WidgetData>
    fun isRemoteWidgetReady(): Boolean
    fun openWidgetSettingDialog(settingUrl: String)
    fun queryAddedWidget()
    fun queryAvailableWidget()
}
