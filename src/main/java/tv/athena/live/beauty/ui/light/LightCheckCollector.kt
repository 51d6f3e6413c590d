/*
 * Collects a flow of numbers and, on the first positive value, shows a JoinPopupFragment in the
 * fragment's child manager. The popup appears only while both the in-memory
 * LightCheckUpdatePopupState flag and the persisted preference are unset. Both are set before
 * showing, so later values do nothing.
 */
package tv.athena.live.beauty.ui.light

import kotlinx.coroutines.flow.FlowCollector
import unnamed.JoinPopupFragment
import unnamed.LightCheckUpdatePopupState
import unnamed.SharedPrefsUtils

internal class LightCheckCollector<T>(private val uiFrom: LightIdentifyFragment) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a Number throws ClassCastException. For example, 0 or -1 are skipped
        // and 0.5 passes.
        if ((value as Number).toFloat() > 0) {
            with(uiFrom) {
                if (!LightCheckUpdatePopupState.isShown && !SharedPrefsUtils.getDefaultPreferences().getBoolean("ShowLightCheckUpdatePopup", false)) {
                    // commit() writes synchronously, so the flag is on disk before the popup
                    // shows.
                    SharedPrefsUtils.getDefaultPreferences().edit().putBoolean("ShowLightCheckUpdatePopup", true).commit()
                    LightCheckUpdatePopupState.isShown = true
                    val updateFragment = JoinPopupFragment(repository)
                    updateFragment.show(uiFrom.childFragmentManager , "LightCheckUpdatePopupFragment")
                }
            }
        }
    }
}
