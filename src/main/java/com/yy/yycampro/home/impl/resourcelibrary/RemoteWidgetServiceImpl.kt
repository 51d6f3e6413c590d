/*
 * Keeps the user's remote widgets in step between a widget-settings server and the local resource
 * library. queryAddedWidget fetches the added list on an IO coroutine, rebuilds mAddedWidgetList
 * on the main thread, then syncRemoteWidgetList compares it with the library's stored remote items
 * and finally marks the service ready. queryAvailableWidget separately fills the list of widgets
 * that can still be added. deleteWidgetList posts deletions, and openWidgetSettingDialog shows a
 * web settings page whose dismissal re-runs queryAddedWidget. Every request carries the login
 * service's OTP as the ticket query parameter.
 */
package com.yy.yycampro.home.impl.resourcelibrary

import androidx.fragment.app.FragmentActivity
import com.yy.yycampro.baselib.api.home.resourcelibrary.IRemoteWidgetService
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.WidgetData
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.framework.webview.WebViewFullScreenDialogFragment
import com.yy.yycampro.baselib.utils.LanguageUtil
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog

import unnamed.ActivityTracker
import unnamed.CommonHttp
import unnamed.CoroutineScopes
import unnamed.HomeServices
import unnamed.ServerUrls2
import unnamed.ServiceAccessor

@ServiceRegister(serviceInterface = IRemoteWidgetService::class)
class RemoteWidgetServiceImpl: IRemoteWidgetService {
    companion object {
        const val TAG = "RemoteWidgetServiceImpl"
    }

    /**
     * Set false when queryAddedWidget starts and true only after its main-thread sync finishes, so
     * a query that returns null leaves it false.
     */
    private var remoteWidgetReady = false

    private val mAvailableWidgetList = mutableListOf<WidgetData>() // remote widget

    private val mAddedWidgetList = mutableListOf<ResourceItem.WidgetItem>() // remote widget

    /**
     * Sends a GET with the current language code as a parameter and returns the response's data,
     * or null when the response or its data is null.
     */
    private suspend fun queryWidgetList(url: String): List<WidgetData>? {
        val res = CommonHttp.get<BaseHttpResponse<List<WidgetData>>>(
            url, null, {
                mapOf(
                    "language" to LanguageUtil.getLanguageCode()
                )
            }
        )
        // the ticket query parameter is left out of the log
        KLog.i(TAG, "queryWidgetList: url=${url.substringBefore("?")} \n res=$res")
        return res?.data
    }

    /**
     * Runs three passes over the library's remote items. For example, with added ids {1,2} and
     * stored ids {2,3}, item 3 is removed, item 2 is updated in place and item 1 is added.
     */
    private fun syncRemoteWidgetList() {
        // Without the resource library service nothing is synced.
        val irls = ServiceAccessor.getService(IResourceLibraryService::class.java) ?: return
        val newMap = mutableMapOf<Long, ResourceItem.WidgetItem>()
        mAddedWidgetList.forEach {
            newMap[it.id] = it
        }
        val localList = irls.getRemoteWidgetItems()
        val removeList = localList.filter {
            !newMap.containsKey(it.id)
        }.map { it.id }
        // removeRemoteWidgetsByIds is only called when at least one stored id is missing from the
        // added list.
        if (removeList.isNotEmpty()) {
            KLog.i(TAG, "syncRemoteWidgetList: remove ids: $removeList")
            irls.removeRemoteWidgetsByIds(removeList)
        }
        val oldIdSet = mutableSetOf<Long>()
        // Re-reads the stored items after removal, so only survivors are patched. Fields are
        // copied onto the existing objects rather than replacing them, and their ids are
        // collected.
        irls.getRemoteWidgetItems().forEach {
            newMap[it.id]?.let { item ->
                it.url = item.url
                it.displayMode = item.displayMode
                it.icon = item.icon
                it.settingUrl = item.settingUrl
                it.name = item.name
                it.urlMap = item.urlMap
                oldIdSet.add(it.id)
            }
        }
        // Added items whose id matched no stored item are new and get appended.
        val addToLocalList = mAddedWidgetList.filter {
            val exist = oldIdSet.contains(it.id)
            if (!exist) {
                KLog.i(TAG, "syncRemoteWidgetList add id:${it.id} ")
            }
            !exist
        }
        if (addToLocalList.isNotEmpty()) {
            irls.addRemoteWidgets(addToLocalList)
        }
        // updateItems is called only when nothing was removed or added, for example when only
        // fields of existing items changed.
        if (removeList.isEmpty() && addToLocalList.isEmpty()) {
            irls.updateItems(ResourceType.WidgetType, false)
        }
    }

    override fun deleteWidgetList(deleteList: List<String>) {
        val header = hashMapOf<String, String>()
        val params = hashMapOf<String, String?>().apply {
            // Ids are joined with commas, so ["4","7"] is sent as "4,7".
            put("id", deleteList.joinToString(","))
        }
        val otp = ServiceAccessor.getService(ILoginService::class.java)?.getOtp()
        val mUrl = ServerUrls2.instance.widgetsUrl + "/delete?ticket=" + otp
        // the ticket query parameter is left out of the log
        KLog.i(TAG, "deleteWidget url=${mUrl.substringBefore("?")}, \n params = $params")
        // The post's result is ignored, and neither local list is changed here.
        CoroutineScopes.ioScope.launch {
            CommonHttp.postForm<String>(mUrl, header, { params })
        }
    }

    /**
     * Returns the backing list itself, whose contents are replaced in place when queryAddedWidget
     * completes.
     */
    override val addedWidgetList: List<ResourceItem.WidgetItem>
        get() = mAddedWidgetList
    override val availableWidgetList: List<WidgetData>
        get() = mAvailableWidgetList

    override fun isRemoteWidgetReady(): Boolean {
        return remoteWidgetReady
    }

    /**
     * Does nothing when there is no current FragmentActivity.
     */
    override fun openWidgetSettingDialog(settingUrl: String) {
        (ActivityTracker.currentActivity as? FragmentActivity)?.let { activity ->
            // The added widgets are queried again once the settings page goes away.
            WebViewFullScreenDialogFragment.getInstance(
                url = settingUrl,
                onViewDestroyed = {
                    HomeServices.getRemoteWidgetService()?.queryAddedWidget()
                }
            ).show(activity.supportFragmentManager, "ChatWidgetSetting")
        }
    }

    override fun queryAddedWidget() {
        // Without a uid the method returns at once, and the ready flag keeps its previous value.
        val uid = ServiceAccessor.getService(ILoginService::class.java)?.getUid() ?: return
        remoteWidgetReady = false
        CoroutineScopes.ioScope.launch {
            KLog.i(TAG, "queryAddedWidget $uid")
            val otp = ServiceAccessor.getService(ILoginService::class.java)?.getOtp()
            val listUrl = ServerUrls2.instance.widgetsUrl + "/list?ticket=" + otp
            val data = queryWidgetList(listUrl) ?: return@launch
            // Clearing, rebuilding and syncing all happen on the main thread.
            withContext(Dispatchers.Main) {
                mAddedWidgetList.clear()
                data.forEach {
                    // Any type other than CLIENT_WEB_URL or CHAT becomes OVERLAY, so "WIDGET" or
                    // null maps to "OVERLAY".
                    val type = if (it.type == "CLIENT_WEB_URL" || it.type == "CHAT") {
                        it.type
                    } else {
                        "OVERLAY"
                    }
                    // A null pageUrl becomes an empty string.
                    val mPageUrl = it.pageUrl ?: ""
                    mAddedWidgetList.add(
                        ResourceItem.WidgetItem(
                            mPageUrl,
                            it.name,
                            it.icon, type,
                            it.settingUrl,
                            it.displayMode,
                            id = it.id,
                            urlMap = it.urlMap
                        )
                    )
                }
                syncRemoteWidgetList()
                remoteWidgetReady = true
                // Notifies the library's widget state flow only after the ready flag is set.
                ServiceAccessor.getService(IResourceLibraryService::class.java)?.updateWidgetItemStateFlow(true)
            }
        }
    }

    override fun queryAvailableWidget() {
        val uid = ServiceAccessor.getService(ILoginService::class.java)?.getUid() ?: return
        CoroutineScopes.ioScope.launch {
            val otp = ServiceAccessor.getService(ILoginService::class.java)?.getOtp()
            val listUrl = ServerUrls2.instance.widgetsUrl + "/add?ticket=" + otp
            // The list is cleared on the main thread after the request, so it is left empty if the
            // request returns null.
            val data = queryWidgetList(listUrl)
            withContext(Dispatchers.Main) {
                mAvailableWidgetList.clear()
                data?.let {
                    mAvailableWidgetList.addAll(it)
                }
            }
        }
    }
}
