/*
 * Adds HookMethodInstance as a hook on the MidiManager entry of ProxyManager.proxies, and only on
 * Android 13 (TIRAMISU) or later. enableHook(true) runs the checks in order: SDK level, then the
 * hookInstalled flag, then the nativeSupport probe. Only after all three pass does it add the
 * hook, and it does so once per process. Calling enableHook(false) only logs; it never removes a
 * hook that is already installed.
 */
package com.yy.mobile.framework.revenuesdk.hook

import android.os.Build
import unnamed.Logger2
import unnamed.MidiProxy
import unnamed.ProxyManager

object HookCrashMethodHelper {

    private val hookMethodInstance: HookMethodInstance by lazy {
        HookMethodInstance
    }
    /**
     * This flag is set before the proxy null check, so a null MidiManager entry is not retried on
     * later calls.
     */
    private var hookInstalled = false
    /**
     * This is read once, when the object is first used. Below API 33, every enableHook call just
     * logs and returns.
     */
    private val needHookCrash = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    // Touching the proxy classes throws an Error when the native proxy support is missing
    private val nativeSupport by lazy {
        try {
            val proxy = ProxyManager.proxies["MidiManager"] as MidiProxy?
            true
        } catch (e: Error) {
            Logger2.warn("HookCrashMethodHelper", "Not support yy proxy: error=$e")
            false
        }
    }

    init {
        Logger2.info("HookCrashMethodHelper", "init: needHookCrash=$needHookCrash")
    }

    fun enableHook(enable: Boolean) {
        if (!needHookCrash) {
            Logger2.info("HookCrashMethodHelper", "enableHook: ignore, cur not need")
            return
        }
        Logger2.info("HookCrashMethodHelper", "enableHook: $enable")

        if (!enable || hookInstalled) {
            return
        }
        if (!nativeSupport) {
            Logger2.warn("HookCrashMethodHelper", "initMethodHookIfNeed: ignore, miss yy proxy dens...")
            return
        }
        hookInstalled = true
        Logger2.info("HookCrashMethodHelper", "initMethodHookIfNeed: add hookMethodInstance")
        val proxies = ProxyManager.proxies["MidiManager"] as MidiProxy?
        if (proxies == null) {
            Logger2.error("HookCrashMethodHelper", "initMethodHookIfNeed: ignore, ProxyManager.MidiManager is null")
            return
        }
        proxies.addHook(hookMethodInstance)
    }

}
