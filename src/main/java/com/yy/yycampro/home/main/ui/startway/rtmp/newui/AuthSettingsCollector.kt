/*
 * Watches the platform auth list and opens the settings dialog for a platform that was waiting in
 * pendingSettingsIds once it shows as bound.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.api.home.platformauth.IPlatformAuthService
import tv.athena.klog.api.KLog

/**
 * 监听授权成功后自动打开平台设置弹窗
 * 当 pendingSettingsIds 中的平台已绑定且允许修改设置时，自动弹出平台设置
 */
internal class AuthSettingsCollector(
    private val authService: IPlatformAuthService,
    private val fragment: NewRtmpLiveFragment
) {

    suspend fun start() {
        authService.getPlatformAuthInfoFlow().collect { authList ->
            val pending = fragment.pendingSettingsIds
            // With nothing pending, emissions are ignored.
            if (pending.isEmpty()) return@collect
            // 查找刚授权成功的平台
            val upgraded = authList.firstOrNull { it.bind && it.id in pending }
            if (upgraded != null) {
                // The id is removed before the dialog opens, so repeated emissions with the same
                // bound state do not reopen it. The id is also dropped when settingModify is
                // false.
                fragment.pendingSettingsIds.remove(upgraded.id)
                if (upgraded.settingModify) {
                    KLog.i(fragment.logTag, "auth bound, open platform settings: ${upgraded.id}")
                    fragment.showPlatformModifyDialog(upgraded.id ?: "", upgraded.name ?: "")
                }
            }
        }
    }
}
