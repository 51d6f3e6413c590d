/*
 * Builds the beauty panel's state record on first use and keeps it in StateHolder. Its adjust-mode
 * flags start from a default fixed at construction. getState creates a record only when
 * cache.state is null, and every setter goes through getState. Setters and reads therefore always
 * share the record the holder currently has.
 */
package unnamed

import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.bridge.commonSingleService
import unnamed.StateHolder.Record
import unnamed.StateHolder.Record.Detail.Info
import unnamed.StateHolder.Record.Detail.Settings
import unnamed.StateHolder.Record.Detail.Summary

class BeautyPanelDialogCache(
    val cache: StateHolder,
    manager: BeautyManager
) {
    var selectedTab: Int = 0
    val adjustModeDefault: Boolean

    init {
        // 获取默认调节模式
        val dynamicConfig = manager.store.getBeautyPanelState().channelConfig
        adjustModeDefault = if (dynamicConfig != null) {
            // With channel config present, the default is on only when getDefaultExpendFaceList
            // returns 1. Without it, the beauty mode decides.
            dynamicConfig.defaultExpendFaceList == 1
        } else {
            manager.config?.beautyMode == BeautyMode.Default
        }
    }

    /**
     * 获取当前状态记录
     */
    fun getState(): Record = cache.record ?: run {
        // 创建新的状态记录
        val settings = Settings().apply {
            // The mode and selection flags both start from the same default; all three sections
            // begin at index 0.
            toggleAdjustMode = adjustModeDefault
            index = 0
            toggleAdjustSelected = adjustModeDefault
        }
        
        val summary = Summary().apply {
            index = 0
        }
        
        val info = Info().apply {
            index = 0
        }
        
        Record().apply {
            // selectedTab is copied only when the record is created; changing it afterwards does
            // not reach an existing record.
            count = selectedTab
            this.settings = settings
            this.summary = summary
            this.info = info
        }.also { cache.record = it }
    }

    /**
     * 检查是否启用调节面板
     */
    fun isToggleAdjustMode(): Boolean {
        // A forced adjust mode returns true without reading or creating state.
        if (commonSingleService().isAdjustModeForced()) return true
        
        val adjustMode = getState().settings.toggleAdjustMode
        // Writes back the value it just read, so the state is unchanged, but the call logs the
        // current mode.
        setToggleAdjustMode(adjustMode)
        return adjustMode
    }

    /**
     * 设置调节面板状态
     */
    fun setToggleAdjustMode(isEnabled: Boolean) {
        BeautyLog.logInfo("BeautyPanelDialogCache", "[setToggleAdjustMode] isToggleAdjustMode:$isEnabled")
        
        val state = getState()
        state.settings.toggleAdjustMode = isEnabled
    }

    /**
     * 设置选中状态
     */
    fun setToggleAdjustSelected(isSelected: Boolean) {
        BeautyLog.logInfo("BeautyPanelDialogCache", "[setToggleAdjustSelected] isToggleAdjustSelected:$isSelected")
        
        val state = getState()
        state.settings.toggleAdjustSelected = isSelected
    }

    class Holder
}
