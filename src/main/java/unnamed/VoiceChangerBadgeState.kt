/*
 * Decides whether the voice changer tab badge shows and publishes the answer through a StateFlow.
 * refreshBadge is the entry point: it calls checkState with the wall clock time, stores a
 * first-shown time when the badge is visible and no valid time is stored, then pushes the result
 * into visibility. Every CommonPrefs read or write is wrapped so that a failure is logged and
 * reads fall back to false or 0, so a broken store looks like never consumed and never shown.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.athena.klog.api.KLog

/**
 * 变声 tab 红点状态机。
 *
 * 规则：
 * 1. 默认不展示。
 * 2. 持久化“已消费”后，永久不再展示。
 * 3. 未消费时，从未展示过或首次展示起 7 天内展示红点。
 * 4. 首次展示时写入时间戳。
 */
object VoiceChangerBadgeState {

    private const val TAG = "VoiceChangerEntryState"
    private const val KEY_ACTIONED: String = "sp_voice_changer_badge_consumed"
    private const val KEY_FIRST_SHOWN_TIME: String = "sp_voice_changer_badge_shown_at"

    // 7 天后不再显示
    private const val SHOW_DURATION_MS: Long = 7L * 24L * 60L * 60L * 1000L

    /**
     * Starts false, so observers see no badge until refreshBadge runs once.
     */
    private val _visibilityState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val visibility: StateFlow<Boolean> = _visibilityState.asStateFlow()

    /**
     * @param now 当前时间戳（毫秒）
     * @return 当前是否应展示红点
     **/
    fun checkState(now: Long): Boolean {
        // 如果已经消费过，永远不显示
        if (readBoolean(KEY_ACTIONED)) {
            return false
        }

        // 还没消费过，读取首次显示时间
        val firstShowTime: Long = readLong()
        // A stored time later than now is handled like no record, so the badge stays visible and
        // refreshBadge stamps it again. Example: first shown at 1,000 with now at 1,000 +
        // 604,800,000 is exactly 7 days, so the badge is hidden.
        if (firstShowTime > 0L && now >= firstShowTime) {
            // 已经显示过，检查是否超过了7天
            if (now - firstShowTime >= SHOW_DURATION_MS) {
                return false
            }
        }

        return true
    }

    fun readBoolean(key: String): Boolean {
        return runCatching { CommonPrefs.getInstance()?.getBoolean(key, false) == true }
            .onFailure { KLog.w(TAG, "read boolean failed, key=$key", it) }
            .getOrDefault(false)
    }

    fun readLong(): Long {
        return runCatching { CommonPrefs.getInstance()?.getLong(KEY_FIRST_SHOWN_TIME, 0L) ?: 0L }
            .onFailure { KLog.w(TAG, "read long failed, key=$KEY_FIRST_SHOWN_TIME", it) }
            .getOrDefault(0L)
    }

    fun writeBoolean(key: String, value: Boolean) {
        runCatching { CommonPrefs.getInstance()?.putBoolean(key, value) }
            .onFailure { KLog.w(TAG, "write boolean failed, key=$key", it) }
    }

    fun refreshBadge() {
        // 1. 检查倒计时
        val now = System.currentTimeMillis()
        val visible = checkState(now)

        // 2. 记录首次展示时间
        if (visible) {
            val shownAt = readLong()
            // 合法性检查：时间戳必须 > 0，且不能穿越回未来（极少见但需防御）
            if (shownAt <= 0L || now < shownAt) {
                runCatching { CommonPrefs.getInstance()?.putString(KEY_FIRST_SHOWN_TIME, now.toString()) }
                    .onFailure { KLog.w(TAG, "write long failed, key=$KEY_FIRST_SHOWN_TIME", it) }
                LogUtil.logWithValue("markBadgeShown: shownAt=", now, TAG)
            }
        }
        // Logging only on a change keeps repeated refreshes quiet, and the extra reads here serve
        // only the log.
        if (_visibilityState.value != visible) {
            KLog.i(TAG, "refreshBadge: visible=$visible, shownAt=${readLong()}, consumed=${readBoolean(KEY_ACTIONED)}")
        }
        // 3. 更新内存 StateFlow
        _visibilityState.value = visible
    }
}
