/*
 * Pulls the live room details out of the live state flow, giving null and logging whenever the
 * current state is not on air.
 */
package unnamed

/**
 * 获取当前直播间信息, 当前状态不是 LiveOnAirState 时返回 null.
 */
fun BeautyManager.findLiveRepository(): LivingInfo? {
    return ((store.getTimerHelper().liveStateFlow().value as? LiveState.LiveOnAirState)?.details).also {
        if (it == null) {
            BeautyLog.logInfo("BeautyComponentContextExt", "currentLiveRepository is null")
        }
    }
}

fun BeautyDataHolder.findLiveRepository(): LivingInfo? {
    return ((this.liveStateFlow().value as? LiveState.LiveOnAirState)?.details).also {
        if (it == null) {
            BeautyLog.logInfo("BeautyComponentContextExt", "currentLiveRepository is null")
        }
    }
}

/**
 * Encodes presence as the string "1" or "0".
 */
fun BeautyManager.hasLiveRepository() : String {
    return if (findLiveRepository() != null) "1" else "0"
}
