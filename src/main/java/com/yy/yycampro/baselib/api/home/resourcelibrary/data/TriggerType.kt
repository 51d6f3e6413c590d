/*
 * What fires an event-triggered item: a hand gesture or another event.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary.data

enum class TriggerType {
    Gesture,
    Event
}
