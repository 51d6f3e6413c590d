/*
 * Handles a click on one tab of the beauty effect pager. It logs the index, consumes any pending
 * red point, stores the tab id in the cached effect state and sends a module-click statistics
 * event. pendingRedPoint is a shared Ref, so the red point is hidden and marked only on the first
 * click. After that its element is null and the block is skipped.
 */
package unnamed

import kotlin.jvm.internal.Ref
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageAdapter
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTabLayout

class EffectTabEventListener(
    val tabIndex: Int,
    val pendingRedPoint: Ref.ObjectRef<RedPoint?>,
    val beautyEffect: BeautyEffectViewPageFragment,
    val tabItem: BeautyEffectViewPageAdapter.Item,
    val tabLayout: LiveTabLayout
) : LiveTabLayout.OnTabEventListener {
    override fun onTabEvent() {
        val fragment = this.beautyEffect
        val businessLogic = fragment.beautyComponent
        BeautyLog.logInfo(
            "BeautyEffectViewPageFragment",
            "ent_beauty_effect_tabs onClicked setBeautyLastTabIndex, index:" + this.tabIndex
        )
        val redPoint = this.pendingRedPoint.element
        if (redPoint != null) {
            // Cleared before marking, so a later click can't mark the same red point again even
            // when no provider is set.
            this.pendingRedPoint.element = null
            this.tabLayout.setRedPointVisible(this.tabIndex, false)
            val params = fragment.beautyParams
            val redPointService = params?.provider
            redPointService?.saveRedPointStatus(redPoint)
        }
        // Writes tabItem.id into the cached state's count field; nothing is written if the
        // component or holder is null.
        businessLogic?.effectCacheHolder?.getState()?.count = tabItem.id
        if (businessLogic != null) {
            val report = businessLogic.statisticsReport
            if (report != null) {
                // Falls back to an empty name when the adapter or items are null; get throws if
                // tabIndex is outside items.
                val moduleName = fragment.pageAdapter?.getItems()?.get(tabIndex)?.title ?: ""
                BeautyLog.logDebug("BeautyStatisticsReport", "[faceBeautyModuleClick] $moduleName")
                // The module name is formatted and the live state read from the beauty manager
                // before they are sent.
                report.reportProvider.reportEvent(
                    "bty51002", "0001",
                    mapOf(
                        "bty_sec_mde_type" to NameFormatter.format(moduleName),
                        "live_ste" to report.beautyEnv.hasLiveRepository()
                    )
                )
            }
        }
    }
}
