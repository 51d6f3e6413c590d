/*
 * Holds one shared clear status, starting at WIILCLEAR, and lets callers suspend until it changes.
 */
package tv.athena.live.beauty.core.cache

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import unnamed.BeautyLog
import unnamed.Status

/**
 * 仓库类：清除缓存
 */
object ClearBeautyCacheRepository {

    private const val LOG_TAG = "ClearBeautyCacheRepository"

    /**
     * 清除状态
     */
    val clearState = MutableStateFlow<Status>(Status.WIILCLEAR)

    /**
     * 挂起直到缓存清除状态不再是待清除
     */
    suspend fun ensureBeautyCacheClearFinish() {
        BeautyLog.logInfo(LOG_TAG, "[ensureBeautyCacheClearFinish] start, mClearBeautyCacheState:${clearState.value}")
        // A StateFlow replays its current value, so this returns at once if the status already
        // differs, and otherwise suspends until it does.
        clearState.firstOrNull { it !is Status.WIILCLEAR }
        BeautyLog.logInfo(LOG_TAG, "[ensureBeautyCacheClearFinish] end")
    }
}
