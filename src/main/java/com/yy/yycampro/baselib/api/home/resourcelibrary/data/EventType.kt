/*
 * Events that can trigger an item; the gesture values are the gesture detector's type codes.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary.data

/**
 * Gesture events that can fire a resource-library item: each entry pairs the gesture detector's
 * numeric type code with its trigger kind. Every entry here has triggerType Gesture, so
 * TriggerType.Event has no entry in this enum, and the codes run from 37 to 58.
 */
enum class EventType(val value: Int, val triggerType: TriggerType) {
    Gesture_V(37, TriggerType.Gesture),
    Gesture_ThumbUp(38, TriggerType.Gesture),
    Gesture_OneHandHeart(39, TriggerType.Gesture),
    Gesture_Spiderman(40, TriggerType.Gesture),
    Gesture_Lift(41, TriggerType.Gesture),
    Gesture_666(42, TriggerType.Gesture),
    Gesture_TwoHandHeart(43, TriggerType.Gesture),
    Gesture_ZuoYi(44, TriggerType.Gesture),
    Gesture_PalmOpen(45, TriggerType.Gesture),
    Gesture_PalmTogether(46, TriggerType.Gesture),
    Gesture_OK(47, TriggerType.Gesture),
    Gesture_QuanTou(48, TriggerType.Gesture),
    Gesture_CHeart(49, TriggerType.Gesture),
    Gesture_TwoFingerHeart(50, TriggerType.Gesture),
    Gesture_FingerGun(51, TriggerType.Gesture),
    Gesture_ForeFinger(52, TriggerType.Gesture),
    /**
     * No entry uses 53; the values go from 52 to 54.
     */
    Gesture_Palm(54, TriggerType.Gesture),
    Gesture_Puppy(55, TriggerType.Gesture),
    Gesture_Threefingersalute(56, TriggerType.Gesture),
    Gesture_Easy(57, TriggerType.Gesture),
    Gesture_Mockery(58, TriggerType.Gesture)
}
