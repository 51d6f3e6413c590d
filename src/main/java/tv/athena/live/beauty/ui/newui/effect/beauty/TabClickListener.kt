/*
 * Handles a click on a beauty panel tab. The click clears that tab's red point, records the
 * selected tab in the panel cache and reports a statistics event. The red point sits in a shared
 * Ref that is nulled on first use, so later clicks skip the removal.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlin.jvm.internal.Ref
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTabLayout
import unnamed.NameFormatter
import unnamed.hasLiveRepository
import tv.athena.live.beauty.utils.LogWrapper

/**
 * index is the tab position used for the red point and title lookup, while item.index is what gets
 * stored as the selected tab.
 */
private class TabClickListener(
        val index: Int,
        val redPointRef: Ref.ObjectRef<RedPoint?>,
        val fragment: BeautyEffectViewPageFragment,
        val item: BeautyEffectViewPageAdapter.Item,
        val tabLayout: LiveTabLayout
) : LiveTabLayout.ExtClickListener {

    /**
     * Each step is null-guarded, so a missing holder, context or report skips only that step.
     */
    override fun onTabClicked() {
        LogWrapper.d("BeautyEffectViewPageFragment", "ent_beauty_effect_tabs onClicked setBeautyLastTabIndex, index:$index")
        // 红点：（打开面板，点击美颜栏某 tab 才会）消失
        redPointRef.element?.let { redPoint ->
            redPointRef.element = null

            tabLayout.setRedPointVisible(index, false)
            fragment.componentContext?.effectDataApi?.removeRedPoint(redPoint)
        }
        // 记录选中 tab
        fragment.viewModelHolder?.panelDialogCache?.state()?.index = item.index

        // 上报统计
        fragment.viewModelHolder?.statisticsReport?.let { report ->
            val title = fragment.adapter?.getItems()?.get(index)?.run {
                // A missing adapter or item yields an empty title, which is still logged and
                // reported.
                title
            }.orEmpty()
            LogWrapper.info("BeautyStatisticsReport", "[faceBeautyModuleClick] $title")
            report.reporter.reportEvent(
                    "bty51002", "0001",
                    mapOf(
                            "bty_sec_mde_type" to NameFormatter.format(title),
                            "live_ste" to report.componentContext.hasLiveRepository()
                    )
            )
        }
    }
}
