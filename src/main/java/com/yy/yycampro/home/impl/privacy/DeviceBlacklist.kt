/*
 * Parses a JSON device-model blacklist into DeviceBlacklistData and gates a remote blacklist check
 * behind a shared flag and the login state. checkDeviceBlacklist returns early when
 * hasCheckedBlacklist is already true or no logged-in ILoginService is found. Otherwise it
 * launches checkDeviceBlacklistRemote on the main coroutine scope.
 */
package com.yy.yycampro.home.impl.privacy

import android.os.Build
import com.google.gson.Gson
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AppContextHolder
import unnamed.CoroutineScopes
import unnamed.LogUtil
import unnamed.ServiceLocator

/**
 * 设备黑名单检查
 */
object DeviceBlacklist {

    /**
     * Shared flag read by checkDeviceBlacklist; while it is true, every call returns before the
     * login lookup.
     */
    @JvmField
    var hasCheckedBlacklist = false

    @JvmStatic
    fun parseDeviceBlacklist(deviceBlacklistJson: String?): DeviceBlacklistData? {
        val deviceModelBlacklist = deviceBlacklistJson ?: ""
        // Null input has already become an empty string, so only an empty payload reaches the
        // model check. A missing Build.MODEL then logs the HDID and returns null.
        if (deviceModelBlacklist.isNullOrEmpty()) {
            val model: String? = Build.MODEL
            if (model.isNullOrEmpty()) {
                LogUtil.logWithValue(
                    "机型获取失败: ",
                    HiidoSDK.instance().getHdidSync(AppContextHolder.getAppContext()),
                    "DeviceBlacklist",
                )
                return null
            }
        }

        // Parse failures are logged and mapped to null instead of thrown, so callers get null both
        // for unparseable JSON and for the missing-model case.
        return try {
            val dataBean = Gson().fromJson(
                deviceModelBlacklist,
                DeviceBlacklistData::class.java,
            )
            KLog.i("DeviceBlacklist", "DeviceBlacklistData: $dataBean")
            dataBean
        } catch (e: Exception) {
            KLog.i("DeviceBlacklist", e.toString())
            null
        }
    }

    @JvmStatic
    fun checkDeviceBlacklist() {
        if (hasCheckedBlacklist) {
            KLog.i(
                "DeviceBlacklist",
                "checkDeviceBlacklist: hasCheckedBlacklist=$hasCheckedBlacklist, return",
            )
            return
        }
        val loginService =
            ServiceLocator.lookup.getService(ILoginService::class.java)
        if (loginService == null || !loginService.isLogin()) {
            KLog.i("DeviceBlacklist", "checkDeviceBlacklist: not login, return")
            return
        }
        KLog.i("DeviceBlacklist", "checkDeviceBlacklist: start")
        // The check runs asynchronously, so this method returns before it finishes.
        CoroutineScopes.mainScope.launch {
            checkDeviceBlacklistRemote()
        }
    }

    /**
     * Waits for the remote (publess) config and parses its device blacklist section; the check
     * counts as done once that section has been parsed.
     */
    private suspend fun checkDeviceBlacklistRemote() {
        val configs = PublessConfigUtils.configFlow.filterNotNull().first()
        val data = parseDeviceBlacklist(configs.device_blacklist) ?: return
        hasCheckedBlacklist = true
        KLog.i("DeviceBlacklist", "checkDeviceBlacklistRemote: $data")
    }
}
