/*
 * Groups nested listener classes for HDMI live: one logs app foreground and background changes,
 * one implements DisplayManager.DisplayListener and logs display changes, and one is an empty
 * IHdmiLiveCallback implementation. The nested classes log under the companion's TAG.
 */
package com.yy.yycampro.home.main.ui.startway.hdmi

import android.hardware.display.DisplayManager
import com.yy.yycampro.baselib.utils.appinfo.YyCamActivityManager
import tv.athena.klog.api.KLog

class HdmiLiveManager {

    class InitHdmiLiveListener : YyCamActivityManager.AppForegroundListener {
        override fun onAppEnterForeground() {
            KLog.d(TAG, "HdmiLive is onAppEnterForeground >>")
        }

        override fun onAppEnterBackground() {
            KLog.d(TAG, "HdmiLive is onAppEnterBackground <<")
        }

    }

    class HdmiDisplayListener : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            throw NullPointerException()
        }

        override fun onDisplayChanged(displayId: Int) {
            KLog.d("DisplayListener", "Display changed: $displayId")
        }

        override fun onDisplayRemoved(displayId: Int) {
            throw NullPointerException()
        }
    }

    class HdmiLiveServiceCallback() : IHdmiLiveCallback {

    }


    companion object{
        /**
         * The nested classes can read this because Kotlin lets nested classes use the outer
         * companion's private members.
         */
        private const val TAG = "HdmiLiveManager"
    }
}
