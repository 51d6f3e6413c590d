/*
 * Decides from two persisted preferences whether the voice changer badge is visible and pushes the
 * result into badgeVisible. refreshBadge reads the clock, asks shouldShowBadgeByCurrentTime,
 * records the first shown time when needed and updates the flow only on change. Every preference
 * read or write is wrapped in runCatching, so a failure falls back to false or 0 and is only
 * logged.
 */
package com.yy.yycampro.home.main.voicechanger.ui

import com.yy.fastnet.LogUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.athena.klog.api.KLog
import tv.athena.util.pref.CommonPref

/**
 * 本地持久化 badge 状态：首次展示后 7 天内显示；consumed 标记为 true 后不再显示。
 */
object VoiceChangerEntryState {

    /** badge 当前可见状态。 */
    val badgeVisible = MutableStateFlow(false)

    /** 只读对外暴露。 */
    val visibility: StateFlow<Boolean> = badgeVisible.asStateFlow()

    /** 读取持久化布尔值，失败返回默认值，不影响主流程。 */
    fun getBoolean(key: String): Boolean =
        runCatching { CommonPref.instance()?.getBoolean(key, false) == true }
            .getOrElse { err ->
                KLog.w(TAG, "read boolean failed, key=$key", err)
                false
            }

    /** 写持久化布尔值，失败只记日志。 */
    fun putBoolean(key: String, value: Boolean) {
        runCatching { CommonPref.instance()?.putBoolean(key, value) }
            .onFailure { err ->
                KLog.w(TAG, "write boolean failed, key=$key", err)
            }
    }

    /** 读取首次展示时间戳，未记录或读取失败视为 0。 */
    private fun readShownAt(): Long =
        runCatching {
            // A missing preference instance is treated like no record and gives 0.
            CommonPref.instance()?.getLong(KEY_SHOWN_AT, 0L) ?: 0L
        }.getOrElse { err ->
            KLog.w(TAG, "read long failed, key=$KEY_SHOWN_AT", err)
            0L
        }

    /**
     * 是否应显示 badge：
     * - consumed=true → 不再显示
     * - 未记录 shownAt、时钟回拨或距首次展示不足 7 天 → 显示
     */
    fun shouldShowBadgeByCurrentTime(now: Long): Boolean {
        if (getBoolean(KEY_CONSUMED)) return false
        val lastShown = readShownAt()
        // Example: a shownAt of 0, or one later than now, shows the badge; with shownAt T and now
        // T plus 6 days the gap is below 7 days, so true, while a gap of exactly 7 days gives
        // false.
        if (lastShown <= 0L || now < lastShown) return true
        return now - lastShown < BADGE_DURATION_MS
    }

    /**
     * 计算当前可见状态并推给 UI；首次可见时记录展示时间。
     */
    fun refreshBadge() {
        val now = System.currentTimeMillis()
        val visible = shouldShowBadgeByCurrentTime(now)
        // 尚未记录有效的展示时间时才写入。
        if (visible && readShownAt() !in 1..now) {
            runCatching {
                CommonPref.instance()?.putLong(KEY_SHOWN_AT, now)
            }.onFailure { err ->
                KLog.w(TAG, "write long failed, key=$KEY_SHOWN_AT", err)
            }
            LogUtil.logValue("markBadgeShown: shownAt=", now, TAG)
        }
        // 只在可见性变化时打日志并更新状态。
        if (badgeVisible.value != visible) {
            KLog.i(TAG, "refreshBadge: visible=$visible, shownAt=${readShownAt()}, consumed=${getBoolean(KEY_CONSUMED)}")
            badgeVisible.value = visible
        }
    }

    private const val TAG = "VoiceChangerEntryState"
    private const val KEY_SHOWN_AT = "sp_voice_changer_badge_shown_at"
    private const val KEY_CONSUMED = "sp_voice_changer_badge_consumed"

    /** badge 自首次展示起的显示时长（7 天）。 */
    private const val BADGE_DURATION_MS = 7L * 24L * 60L * 60L * 1000L
}
