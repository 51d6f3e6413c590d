/*
 * Holds serializable display settings: a bit-flag showType, delay and show times defaulting to -1,
 * and event codes stored as eventSet. Two derived lists split those codes into event and gesture
 * triggers, each only when its own showType flag is set.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PlayInfo(
    var showType: Int = ShowType.DirectOnScreen.value,
    var delayTime: Int = -1,
    var showTime: Int = -1,
    @SerialName("eventSet")
    private var eventSetValue: MutableSet<Int>? = null
) {
    /**
     * 添加触发类型的标记
     */
    fun addShowTypeFlag(flag: Int) {
        // OR sets the flag's bits and keeps the rest, so repeats are harmless; e.g. 1 or 4 gives
        // 5.
        showType = showType or flag
    }

    /**
     * 移除触发类型的标记
     */
    fun removeShowTypeFlag(flag: Int) {
        // AND with the inverse clears only the flag's bits; e.g. 5 and 4.inv() gives 1.
        showType = showType and flag.inv()
    }

    fun clear() {
        showType = ShowType.DirectOnScreen.value
        delayTime = -1
        showTime = -1
        eventSetValue = null
    }

    var eventSet: Set<Int>
        get() = eventSetValue?.toSet() ?: emptySet()
        set(value) {
            // Builds the backing set on first use, then replaces its contents, so the given set is
            // copied, not kept.
            if (eventSetValue == null) {
                eventSetValue = mutableSetOf()
            }
            eventSetValue?.clear()
            eventSetValue?.addAll(value)
        }

    val eventTriggerTypes: List<EventType>
        get() {
            if (!ShowType.EventTrigger.isSetIn(showType)) {
                return emptyList()
            }
            val eventValues = eventSetValue ?: return emptyList()
            // Codes with no matching EventType are dropped.
            return eventValues.mapNotNull { value ->
                EventType.entries.firstOrNull { it.value == value }
            }.filter { it.triggerType == TriggerType.Event }
        }

    val gestureEventTypes: List<EventType>
        get() {
            if (!ShowType.GestureTrigger.isSetIn(showType)) {
                return emptyList()
            }
            val eventValues = eventSetValue ?: return emptyList()
            return eventValues.mapNotNull { value ->
                EventType.entries.firstOrNull { it.value == value }
            }.filter { it.triggerType == TriggerType.Gesture }
        }

    override fun toString(): String {
        return "PlayInfo(showType=$showType, delayTime=$delayTime, showTime=$showTime, eventSet=$eventSetValue)"
    }
}
