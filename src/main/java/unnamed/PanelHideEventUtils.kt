/*
 * Once a dialog fragment has started, begins collecting an engine's panel-hide events for it. A
 * null api or a null flow registers nothing.
 */
package unnamed

import androidx.fragment.app.DialogFragment

object PanelHideEventUtils {
    /**
     * 在[fragment]启动后监听面板隐藏事件
     */
    @JvmStatic
    fun setHideEventListener(api: BeautyEngineApi?, fragment: DialogFragment) {
        api?.getSharedEventFlow()?.let { flow ->
            FragmentScopeHelper.forFragment(fragment).launchWhenStarted(
                HideEventCollector(flow, fragment)
            )
        }
    }

    // Panels register under these names too.
    @JvmStatic fun observeHideEvents(api: BeautyEngineApi?, fragment: DialogFragment) = setHideEventListener(api, fragment)
    @JvmStatic fun observePanelHide(api: BeautyEngineApi?, fragment: DialogFragment) = setHideEventListener(api, fragment)
    @JvmStatic fun ifHidePanelEvent(api: BeautyEngineApi?, fragment: DialogFragment) = setHideEventListener(api, fragment)
}

fun BeautyEngineApi?.observeHideEvents(fragment: DialogFragment) = PanelHideEventUtils.setHideEventListener(this, fragment)
