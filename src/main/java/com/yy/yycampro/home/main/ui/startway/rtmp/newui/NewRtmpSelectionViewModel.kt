/*
 * Holds the state for choosing push-stream targets. The selected ids live in a StateFlow and are
 * saved as a JSON list in preferences under a key per user. buildUiState turns the selection
 * count, cloud permission and the limit flag into a NewRtmpUiState. A launch runs in order:
 * registerRun makes a token that becomes the current launch and watches the run's exit,
 * confirmLaunch accepts only that current token, and releaseLaunch hands a token back to the
 * watcher.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.baselib.utils.publessconfig.CloudTargetConfigUtils
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpLaunchMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.CommonPrefs
import unnamed.CompletionAction
import unnamed.ExitWatcherAction
import unnamed.NewRtmpUiState
import unnamed.SelectionViewModelAction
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

    var onConfirmListener: NewRtmpConfirmNotifier.OnConfirmListener? = null

    // 所有可选项
    var allItems: List<Any> = emptyList()

    // 跟踪当前待确认的启动及其退出
    private val exitWatcher = PendingRtmpLaunch(SelectionExitListener(this), SelectionViewModelAction(this, 24))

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

    fun removeSelectedId(id: String) {
        // Removing an id that is not selected gives an equal set, so nothing is written.
        updateSelectedIds(_selectedIds.value - id)
    }

    // 是否触发限制，影响启动按钮文案
    var hasLimit: Boolean = false

    /**
     * 根据选中数量构建界面状态；已确认时返回携带确认模式的状态
     */
    fun buildUiState(selectedCount: Int, isLoading: Boolean, isEditDialogOpen: Boolean): NewRtmpUiState {
        // After confirmation every other input is ignored, and only the confirmed mode is passed
        // on.
        if (_isConfirmed.value) {
            return NewRtmpUiState(false, null, false, null, confirmedMode, null, false, false)
        }
        // More than three selections counts as over the limit. With 4 selected, launch is off and
        // the limit tip is shown. With 0 selected, launch is off and no tip is shown.
        val isOverLimit = selectedCount > 3
        CloudTargetConfigUtils.cloudTargetFlow.value?.limit
        // A null value means the server check has not finished, and it is not treated as denied.
        val isCloudDenied = cloudAllowed == false
        val isLaunchEnabled = selectedCount > 0 && !isOverLimit
        val limitTip = if (isOverLimit) UrlParamUtils.getLocalizedString(2131886295, this) else null
        // The limit-specific text is used only when cloud launch is denied and hasLimit is set.
        val launchButtonText = when {
            isCloudDenied && hasLimit -> UrlParamUtils.getLocalizedString(2131886290, this)
            isCloudDenied -> UrlParamUtils.getLocalizedString(2131886286, this)
            else -> UrlParamUtils.getLocalizedString(2131886284, this)
        }
        // The last flag is true only when cloud launch is not denied, nothing is loading, no edit
        // dialog is open, and at least two targets are selected.
        return NewRtmpUiState(
            isLaunchEnabled,
            limitTip,
            false,
            null,
            null,
            launchButtonText,
            isCloudDenied,
            !isCloudDenied && !isLoading && !isEditDialogOpen && selectedCount >= 2
        )
    }

    // 在 viewModelScope 中启动 block
    fun launchForActivity(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }

    /**
     * 登记一次录屏运行，返回用于后续确认的启动凭证
     */
    fun registerRun(run: ScreenCaptureRun?): PendingRtmpLaunch.LaunchToken {
        val runId = run?.id
        val exitFuture = run?.awaitExit()
        val watcher = exitWatcher
        // id 与退出 future 必须同时存在或同时为空
        require((runId == null) == (exitFuture == null))
        val token = PendingRtmpLaunch.LaunchToken(runId)
        // Replacing the current token means any older token no longer passes confirmLaunch.
        watcher.currentLaunch = token
        exitFuture?.whenComplete(CompletionAction(6, ExitWatcherAction(23, watcher, token)))
        return token
    }

    /**
     * 仅当凭证仍为当前启动时确认模式
     */
    fun confirmLaunch(mode: NewRtmpLaunchMode, token: PendingRtmpLaunch.LaunchToken): Boolean {
        // Tokens are compared by identity, so an equal but different token is rejected.
        if (exitWatcher.currentLaunch === token) {
            confirmedMode = mode
            _isConfirmed.value = true
            return true
        }
        return false
    }

    fun releaseLaunch(token: PendingRtmpLaunch.LaunchToken) {
        exitWatcher.release(token)
    }

    class EmptyViewModel2
}
