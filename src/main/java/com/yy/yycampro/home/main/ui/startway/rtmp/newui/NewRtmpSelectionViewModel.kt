/*
 * Holds the state for choosing push-stream targets. The selected ids live in a StateFlow and are
 * saved as a JSON list in preferences under a key per user. buildLaunchState turns the selection
 * count, cloud permission and the limit flag into the bottom bar's NewRtmpUiState. A launch runs in
 * order: createTicket makes a token that becomes the current launch and watches the run's exit,
 * startLive accepts only that current token, and finishLive ends it.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpLaunchMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.CommonPrefs
import unnamed.NewRtmpUiState
import unnamed.ServiceAccessor
import unnamed.TextUtils2
import unnamed.UrlParamUtils

/**
 * ViewModel 用于管理推流目标选择相关状态
 */
class NewRtmpSelectionViewModel : ViewModel() {

    /**
     * 云开播授权缓存：
     * - `null`：尚未完成服务端校验
     * - `true`：允许云开播
     * - `false`：不允许云开播
     */
    var cloudAllowed: Boolean? = null

    private val gson = Gson()

    /**
     * Falls back to 0 when there is no login service, so every such user shares one preference
     * key.
     */
    private val uid: Long = ServiceAccessor.getLoginService()?.getUid() ?: 0L

    /**
     * 选中项的 id 集合，按用户持久化到本地偏好
     */
    private val _selectedIds = MutableStateFlow(loadSelectedIds())
    val selectedIds: StateFlow<Set<String>> = _selectedIds.asStateFlow()


    /**
     * Reads the key for this uid, for example uid 42 gives "new_rtmp_selected_ids42". A missing or
     * empty value gives an empty set, and duplicates in the stored list collapse into the set.
     */
    private fun loadSelectedIds(): Set<String> {
        val userGsonKey = "new_rtmp_selected_ids" + uid

        try {
            val prefs = CommonPrefs.getInstance()
            val idsJson = prefs?.getString(userGsonKey) ?: ""
            if (idsJson.isEmpty()) {
                return emptySet()
            }
            // A TypeToken is needed because Gson cannot see the List<String> element type at
            // runtime.
            val type = object : TypeToken<List<String>>() {}.type
            val ids: List<String>? = gson.fromJson(idsJson, type)
            return ids?.toSet() ?: emptySet()
        } catch (e: Exception) {
            KLog.e("NewRtmpSelectionVM", "loadSelectedIds failed: ${e.message}")
            // Deletes an unreadable value so the next load starts empty instead of failing again.
            val prefs = CommonPrefs.getInstance()
            prefs?.remove(userGsonKey)
            return emptySet()
        }
    }

    init {
        viewModelScope.launch {
            //监听uid变化
            ServiceAccessor.getLoginService()?.let { loginService ->
                loginService.getUidFlow()?.collect { uid ->
                }
            }
        }
    }

    // 定义确认状态
    private val _isConfirmed = MutableStateFlow(false)
    val isConfirmed: StateFlow<Boolean> = _isConfirmed.asStateFlow()

    // 确认后的启动模式
    var confirmedMode: NewRtmpLaunchMode? = null

    /** Live while a launch is confirmed; the live panel replaces the select panel. */
    val isLiving: StateFlow<Boolean> get() = isConfirmed
    val launchMode: NewRtmpLaunchMode? get() = confirmedMode

    /** The ids that went live with the confirmed launch. */
    private val _liveIds = MutableStateFlow<Set<String>>(emptySet())
    val liveIds: StateFlow<Set<String>> = _liveIds.asStateFlow()

    /** The cloud session of a cloud launch and the targets it was started for, in their order. */
    var cloudSession: CloudLaunchStore.Launch? = null
    var cloudTargetIds: List<String> = emptyList()

    // 跟踪当前待确认的启动及其退出：录屏运行退出时结束该次开播
    val liveSession = PendingRtmpLaunch { token -> finishLive(token) }

    /**
     * 保存当前选中的 id 集合
     * @param newIds 最新的选中 id 集合
     */
    fun updateSelectedIds(newIds: Set<String>) {
        // An equal set skips both the flow update and the preference write.
        if (newIds != _selectedIds.value) {
            // The flow is updated before saving, so observers see the change even if saving
            // throws.
            _selectedIds.value = newIds
            try {
                val prefs = CommonPrefs.getInstance()
                if (prefs != null) {
                    val userGsonKey = "new_rtmp_selected_ids" + uid
                    val jsonIds = gson.toJson(newIds.toList())
                    prefs.putString(userGsonKey, jsonIds)
                }
            } catch (e: Exception) {
                TextUtils2.logError("saveSelectedIds failed: ", e.message, "NewRtmpSelectionVM")
            }
        }
    }

    fun setSelectedIds(ids: Set<String>) = updateSelectedIds(ids)

    fun deselect(id: String) = removeSelectedId(id)

    fun removeSelectedId(id: String) {
        // Removing an id that is not selected gives an equal set, so nothing is written.
        updateSelectedIds(_selectedIds.value - id)
    }

    // 是否触发限制，影响启动按钮文案
    var hasLimit: Boolean = false

    /**
     * 根据选中数量构建底栏状态；开播中只显示停止按钮
     */
    fun buildLaunchState(selectedCount: Int, hasScan: Boolean, hasSrt: Boolean): NewRtmpUiState {
        if (_isConfirmed.value) {
            return NewRtmpUiState(true, false, false, false, false, false, null, null, false)
        }
        // More than three selections counts as over the limit. With 4 selected, launch is off and
        // the limit tip is shown. With 0 selected, launch is off and no tip is shown.
        val isOverLimit = selectedCount > 3
        PublessConfigUtils.cloudTargetFlow.value?.limit
        // A null value means the server check has not finished, and it is not treated as denied.
        val isCloudDenied = cloudAllowed == false
        val limitTip = if (isOverLimit) UrlParamUtils.getLocalizedString(2131886295, this) else null
        // The limit-specific text is used only when cloud launch is denied and hasLimit is set.
        val launchText = when {
            isCloudDenied && hasLimit -> UrlParamUtils.getLocalizedString(2131886290, this)
            isCloudDenied -> UrlParamUtils.getLocalizedString(2131886286, this)
            else -> UrlParamUtils.getLocalizedString(2131886284, this)
        }
        // The cloud relays at least two targets; scan and SRT targets can only be pushed directly.
        val cloudClickable = selectedCount >= 2 && !isOverLimit
        val cloudEnabled = cloudClickable && !isCloudDenied && !hasScan && !hasSrt
        return NewRtmpUiState(
            living = false,
            showDirect = true,
            directActive = selectedCount > 0 && !isOverLimit,
            showCloud = true,
            cloudClickable = cloudClickable,
            cloudEnabled = cloudEnabled,
            cloudBlockedTip = if (isCloudDenied) launchText else null,
            hint = limitTip ?: launchText,
            hintHighlighted = isOverLimit,
        )
    }

    // 在 viewModelScope 中启动 block
    fun launchTask(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }

    /**
     * 登记一次开播（及其录屏运行），返回用于后续确认的启动凭证
     */
    fun createTicket(run: ScreenCaptureRun?): PendingRtmpLaunch.LaunchToken {
        val token = PendingRtmpLaunch.LaunchToken(run)
        // Replacing the current token means any older token no longer passes startLive.
        liveSession.current = token
        // The launch ends when its capture run exits.
        run?.awaitExit()?.whenComplete { _, _ -> liveSession.exited(token) }
        return token
    }

    /**
     * 仅当凭证仍为当前启动时确认模式
     */
    fun startLive(mode: NewRtmpLaunchMode, token: PendingRtmpLaunch.LaunchToken): Boolean {
        // Tokens are compared by identity, so an equal but different token is rejected.
        if (liveSession.current === token) {
            confirmedMode = mode
            _liveIds.value = _selectedIds.value
            _isConfirmed.value = true
            return true
        }
        return false
    }

    /** Ends the launch of this token, if it is still the current one. */
    fun finishLive(token: PendingRtmpLaunch.LaunchToken) {
        if (!liveSession.release(token)) return
        confirmedMode = null
        cloudSession = null
        cloudTargetIds = emptyList()
        _liveIds.value = emptySet()
        _isConfirmed.value = false
    }

    class EmptyViewModel2
}
