/*
 * Handles a click that saves the current page of a SearchPanel as a web widget. If the panel has
 * no widget, it builds a new one from the root of the base URL and the page title, reports the
 * event and passes it to the resource library service. If the panel already holds a widget, it
 * rewrites that widget's url, name and icon in place, reports the same event and launches
 * editWebWidgetInit on the IO scope. Both paths then flag the widget state flow and close the
 * panel.
 */
package com.yy.yycampro.home.main.resourcelibrary.widget

import android.view.View
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.CoroutineScopes
import unnamed.IdSequence
import unnamed.SearchPanel
import unnamed.StatisticsReporter2

/**
 * The fragment's state is read at click time, so the widget reflects the page shown at that
 * moment.
 */
class AddWebWidgetClickListener(val fragment: SearchPanel): View.OnClickListener {
    override fun onClick(v: View?) {
        val currentWidget = fragment.widgetItem
        if (currentWidget == null) {
            // The icon is the same site root with /favicon.ico appended. The id comes from a
            // shared counter through getAndIncrement, so each local widget gets a distinct,
            // increasing id.
            val widgetItem = ResourceItem.WidgetItem(
                url = SearchPanel.webRootOf(fragment.baseUrl),
                name = fragment.title,
                icon = SearchPanel.webRootOf(fragment.baseUrl) + "/favicon.ico",
                type = "CLIENT_WEB_URL",
                settingUrl = "",
                displayMode = 1,
                id = IdSequence.nextId.getAndIncrement()
            )
            KLog.i(fragment.logTag, "add local web widget: id: ${widgetItem.id}/n  ${fragment.baseUrl} /n  title:${fragment.title}")
            val params = mapOf(
                "url" to widgetItem.url,
                "title" to widgetItem.name
            )
            StatisticsReporter2.reportEvent("60141222", params)
            // If no service is registered, nothing is added, but the panel still closes below.
            AxisCenter.getService(IResourceLibraryService::class.java)?.addWidgetItem(widgetItem)
        } else {
            // The existing object is changed in place and keeps its id.
            currentWidget.url = SearchPanel.webRootOf(fragment.baseUrl)
            currentWidget.name = fragment.title
            currentWidget.icon = SearchPanel.webRootOf(fragment.baseUrl) + "/favicon.ico"
            val params = mapOf(
                "url" to currentWidget.url,
                "title" to currentWidget.name
            )
            StatisticsReporter2.reportEvent("60141222", params)
            // The coroutine is not awaited, so the panel closes before the edit finishes.
            CoroutineScopes.ioScope.launch{ editWebWidgetInit() }
        }
        AxisCenter.getService(IResourceLibraryService::class.java)?.updateWidgetItemStateFlow(true)
        fragment.onDismissCallback?.invoke()
        // Allowing state loss lets the dismiss go through even after the host has saved its state.
        fragment.dismissAllowingStateLoss()
    }
}
