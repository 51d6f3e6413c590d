/*
 * Pushes a dialog visibility change into the beauty manager's store: it emits the plain flag, then
 * a panel state tagged with the first beauty panel and the current time.
 */
package unnamed

import androidx.lifecycle.ViewModel
import tv.athena.live.beauty.bean.PanelType

class EffectBottomItemViewModel(@JvmField val beautyManager: BeautyManager) : ViewModel() {

    fun updateDialogShow(show: Boolean) {
        LogUtil.log("[updateDialogShow] show:", TAG, show)
        beautyManager.store.dialogShowFlow().tryEmit(show)
        beautyManager.store.panelShowFlow().tryEmit(
            PanelShowState(show, PanelType.BEAUTY_FIRST_PANEL, System.currentTimeMillis()))
    }

    companion object {
        private const val TAG = "EffectBottomItemViewModel"
    }
}
