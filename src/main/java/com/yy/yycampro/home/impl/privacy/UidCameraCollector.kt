/*
 * Handles each uid from the login uid flow collected in PrivacyImpl. It initialises the resource
 * library, refreshes the remote config and then saves the camera implementation chosen by that
 * config's camera_mode into private preferences. It also records what was applied in
 * CameraImplementationResolver.lastRemoteApply and logs the parsed, override and next
 * implementations. Raw camera_mode text is truncated and escaped before it is stored or logged.
 */
package com.yy.yycampro.home.impl.privacy

import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils
import kotlinx.coroutines.flow.FlowCollector
import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.CameraImplementationResolver
import unnamed.LogUtil

/**
 * 拿到uid后拉取云控数据，初始化资源库数据
 */
internal class UidCameraCollector<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The value must be a Number. Null or any other type throws here; an Int 42 becomes 42L.
        handleUid((value as Number).toLong())
    }

    private suspend fun handleUid(uid: Long) {
        AxisCenter.getService(IResourceLibraryService::class.java)?.init()

        // The config is read from configFlow's current value after updateConfig returns. A null
        // config leaves cameraMode null and still gets parsed and saved.
        PublessConfigUtils.updateConfig()
        PublessConfigUtils.configFlow.value.let { config ->
            val cameraMode = config?.camera_mode
            // 保存云控下发的相机实现
            val context = AppContextHolder.getAppContext()
            // Falls back to the given context when it has no application context.
            val appContext = context.applicationContext ?: context
            val key = CameraImplementationResolver.getRemoteConfigKey()
            val implementation = CameraImplementationResolver.parseRemoteImplementation(cameraMode)
            // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously and returns whether the
            // write succeeded, and that boolean becomes saved.
            val saved = appContext.getSharedPreferences("camera_implementation_internal_ab", 0)
                .edit().putString(key, implementation.name).commit()
            // The value is cut to 128 characters and CR, LF and tab are escaped, so a newline
            // inside it logs as a literal backslash-n on one line. The length recorded below comes
            // from the untruncated value, so it can exceed 128.
            val sanitized =
                cameraMode?.take(128)?.replace("\r", "\\r")?.replace("\n", "\\n")?.replace("\t", "\\t")
            // Stores the key, uid, current time, whether a config existed, the sanitized text, the
            // raw length, the parsed implementation and the save result.
            CameraImplementationResolver.lastRemoteSnapshot = CameraImplementationResolver.RemoteConfigSnapshot(
                key,
                uid,
                System.currentTimeMillis(),
                config != null,
                sanitized,
                cameraMode?.length ?: 0,
                implementation,
                saved
            )
            // The log parses cameraMode again, and it also reports the override and the next
            // implementation resolved from the context. The placeholder <missing> marks a null
            // camera_mode.
            LogUtil.logWithSuffix(
                StringBuilder("camera_mode uid=").append(uid)
                    .append(", configsPresent=").append(config != null)
                    .append(", raw=").append(sanitized ?: "<missing>")
                    .append(", rawLength=").append(cameraMode?.length ?: 0)
                    .append(", parsed=").append(CameraImplementationResolver.parseRemoteImplementation(cameraMode))
                    .append(", override=")
                    .append(CameraImplementationResolver.readLocalOverride(AppContextHolder.getAppContext()))
                    .append(", saved=").append(saved)
                    .append(", next=")
                    .append(CameraImplementationResolver.resolveImplementation(AppContextHolder.getAppContext())),
                ", apply=next_host", PrivacyImpl.TAG
            )
        }
    }

    companion object {
        /**
         * Typed Any? so it can collect a nullable flow, though a null value still fails the Number
         * cast in emit.
         */
        val instance = UidCameraCollector<Any?>()
    }
}
