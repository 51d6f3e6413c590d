/*
 * Receives each frame of gesture results from the identifier, turns it into GestureItem values and
 * uses them for two independent things. First, a debug overlay is shown or hidden through
 * GestureDebugState.handler, refreshed at most every 200 ms while it is enabled. Second, items
 * scoring at least 0.95 that map to an EventType go to each listener of the owning
 * GestureEventCenter, subject to that listener's ThrottleState. Throttle times are the only state
 * this code writes in the center.
 */
package com.yy.yycampro.home.main.resourcelibrary.gestureevent

import android.os.SystemClock

import com.orangefilterpub.OrangeFilter
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.EventType
import com.yy.yycampro.home.main.resourcelibrary.gestureevent.GestureEventCenter.Companion.TAG

import java.util.Locale

import kotlin.math.min

import tv.athena.klog.api.KLog
import tv.athena.live.videoeffect.api.identifier.gesture.IGestureIdentifierListenerV2

import unnamed.CommonPrefs
import unnamed.EnvManager

class GestureFrameListener(
  private val center: GestureEventCenter
): IGestureIdentifierListenerV2 {
    override fun onIdentifyGestures(info: OrangeFilter.OFPGestureFrameDataArr) {
        val count = info.gestureCount
        val itemsArray = info.gestureItemArr
        // gestureCount and the array length may differ, so the smaller one bounds the loop; for
        // example, a count of 3 with 2 entries reads 2 items. Null entries are skipped.
        val itemCount = min(count, itemsArray?.size ?: 0)
        if (itemsArray == null || itemCount <= 0) return

        val items = ArrayList<GestureItem>()
        for (i in 0 until itemCount) {
            val raw = itemsArray[i]
            val item = raw?.let { GestureItem(it.type, it.score) }
            if (item != null) items.add(item)
        }

        /**
         * handle debug logic
         */
        val handler =  GestureDebugState.mainHandler
        // The pref is read once and cached in GestureDebugFlagCache; a missing CommonPrefs
        // instance counts as false and is cached that way.
        val overlayEnabled = GestureDebugFlagCache.overlayFlag ?: run {
            val value = CommonPrefs.instance
                ?.getBoolean("sp_gesture_debug_overlay", false) ?: false
            GestureDebugFlagCache.overlayFlag = value
            value
        }
        val shouldShowOverlay = overlayEnabled && (GestureDebugState.testEnvFlag ?: run {
            // the check runs once and its result is cached
            val isTest = EnvManager.isTestEnv()
            GestureDebugState.testEnvFlag = isTest
            isTest
        }) && items.isNotEmpty()
        // 如果调试浮层开启 则：每200ms 更新一次浮层，包含全部手势信息
        if (!shouldShowOverlay) {
            // The hide task is posted only when the overlay goes from shown to not shown, and
            // clearing lastLogTime makes the next enabled frame refresh at once.
            if (GestureDebugState.overlayShown) {
                GestureDebugState.overlayShown = false
                GestureDebugState.lastLogTime = 0L
                handler.post(HideDebugOverlayTask())
            }
        } else {
            val now = SystemClock.uptimeMillis()
            // With lastLogTime at 1000, a frame at 1150 is skipped and a frame at 1200 refreshes
            // the overlay.
            if (GestureDebugState.lastLogTime == 0L || now - GestureDebugState.lastLogTime >= 200L) {
                GestureDebugState.lastLogTime = now
                val sb = StringBuilder().append("raw gesture:")
                for (it in items) {
                    // Used only for the overlay text; codes outside this table print Unknown.
                    val name = when (it.type) {
                         36 -> "OF_GestureType_Retina_Unknow"
                         37 -> "OF_GestureType_Retina_V"
                         38 -> "OF_GestureType_Retina_ThumbUp"
                         39 -> "OF_GestureType_Retina_OneHandHeart"
                         40 -> "OF_GestureType_Retina_Spiderman"
                         41 -> "OF_GestureType_Retina_Lift"
                         42 -> "OF_GestureType_Retina_666"
                         43 -> "OF_GestureType_Retina_TwoHandHeart"
                         44 -> "OF_GestureType_Retina_ZuoYi"
                         45 -> "OF_GestureType_Retina_PalmOpen"
                         46 -> "OF_GestureType_Retina_PalmTogether"
                         47 -> "OF_GestureType_Retina_OK"
                         48 -> "OF_GestureType_Retina_Fist"
                         49 -> "OF_GestureType_Retina_CheekHeart"
                         50 -> "OF_GestureType_Retina_TwoFingerHeart"
                         51 -> "OF_GestureType_Retina_Pistol"
                         52 -> "OF_GestureType_Retina_FingerIndex"
                         53 -> "OF_GestureType_Retina_ILoveYou"
                         54 -> "OF_GestureType_Retina_Palm"
                         55 -> "OF_GestureType_Retina_Puppy"
                         56 -> "OF_GestureType_Retina_Threefingersalute"
                         57 -> "OF_GestureType_Retina_Easy"
                         58 -> "OF_GestureType_Retina_Mockery"
                         59 -> "OF_GestureType_Retina_end"
                        else -> "Unknown"
                    }
                    sb.append("\nitem.type=").append(it.type)
                        .append(", score=").append(String.format(Locale.US, "%.3f", it.score))
                        .append(", name=").append(name)
                }
                val text = sb.toString()
                handler.post(ShowDebugOverlayTask(text))
            }
        }

        /**
         * handle callback to listeners
         */
        val filtered = items.filter { it.score >= 0.950f }
        if (filtered.isEmpty()) return

        for (it in filtered) {
            // Codes with no EventType here, such as 36, 53 and 59, are skipped by continue.
            val eventType = when (it.type) {

                37 -> EventType.Gesture_V
                38 -> EventType.Gesture_ThumbUp
                39 -> EventType.Gesture_OneHandHeart
                40 -> EventType.Gesture_Spiderman
                41 -> EventType.Gesture_Lift
                42 -> EventType.Gesture_666
                43 -> EventType.Gesture_TwoHandHeart
                44 -> EventType.Gesture_ZuoYi
                45 -> EventType.Gesture_PalmOpen
                46 -> EventType.Gesture_PalmTogether
                47 -> EventType.Gesture_OK
                48 -> EventType.Gesture_QuanTou
                49 -> EventType.Gesture_CHeart
                50 -> EventType.Gesture_TwoFingerHeart
                51 -> EventType.Gesture_FingerGun
                52 -> EventType.Gesture_ForeFinger
                54 -> EventType.Gesture_Palm
                55 -> EventType.Gesture_Puppy
                56 -> EventType.Gesture_Threefingersalute
                57 -> EventType.Gesture_Easy
                58 -> EventType.Gesture_Mockery
                else -> null
            } ?: continue

            val gestureValue = eventType.value
            // Wall-clock time is read per item, so two items of the same type in one frame share a
            // timestamp, and the second is throttled when intervalMs is positive.
            val now = System.currentTimeMillis() //事件发送 时间戳
            // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
            // during dispatch do not disturb this loop.
            val listeners = center.listeners
            for (listener in listeners) {
                // A listener whose throttle entry is already gone, for example because it was
                // removed mid-dispatch, is still delivered to without throttling.
                val state = center.throttles[listener]
                val allow = when {
                    state == null -> true
                    state.intervalMs <= 0L -> true
                    else -> synchronized(state) {
                        val last = state.lastTimes[gestureValue] ?: 0L
                        if (now - last < state.intervalMs) {
                            false
                        } else {
                            state.lastTimes[gestureValue] = now
                            true
                        }
                    }
                }
                if (!allow) continue
                // A throwing listener is logged, and the loop goes on with the rest.
                runCatching { listener.onGesture(gestureValue) }
                    .onFailure { KLog.e(TAG, "dispatchGestureEvent: $it") }
            }
        }
    }
}

/**
 * Copy of one recognized gesture's type code and score, taken from the raw frame item.
 */
data class GestureItem(val type: Int, val score: Float)
