/*
 * Shows one-time guidance in the beauty panel: an arrow bubble over the slim-body intensity item,
 * a confirm dialog before intelligent shaping, and a pass that scrolls to the intelligent-shape
 * item and marks it as seen. Each entry point runs the same gates in turn: the channel config's
 * global hide switch, an in-memory flag for this instance, and a SharedPreferences flag. Shown
 * state is saved after the guidance appears, so it survives restarts. The suspend methods scroll
 * RecyclerViews and wait with delay so layout can settle before they look up item views.
 */
package tv.athena.live.beauty.ui.newui.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedHashMap
import kotlinx.coroutines.delay
import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.R
import tv.athena.live.beauty.ui.bridge.getCommonService
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceAdjustListAdapter
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import unnamed.ArrowBubblePopup
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.ConfirmDialogConfig
import unnamed.DialogUtils
import unnamed.EffectListItem
import unnamed.SharedPrefsUtils

/**
 * 气泡相关的引导
 */
internal class BeautyTipUtil(private val host: BeautyManager, private val statistics: BeautyStatisticsReport?) {
    /**
     * Read once at construction, so later changes to host.config.beautyMode are not reflected
     * here.
     */
    private val isDefaultBeautyMode = host.config.beautyMode == BeautyMode.Default
    @Suppress("PrivatePropertyName")
    private val TAG = "BeautyComponentTip"

    /**
     * Fetched once per instance; it supplies the icon for the intelligent-shape confirm dialog.
     */
    private val resourceAdapter = host.store.getResourceAdapter()

    /**
     * True only when a channel config exists and hiddenAllBubbleTip is exactly 1; a null config
     * lets tips show.
     */
    private fun isAllBubbleTipHidden(): Boolean {
        val conf = host.store.getBeautyPanelState().channelConfig
        return conf != null && conf.hiddenAllBubbleTip == 1
    }

    /**
     * Resolved on every call from the context and beauty mode, so each mode keeps its own set of
     * shown flags.
     */
    private fun getPreferences(): SharedPreferences =
        SharedPrefsUtils.getPreferences(host.config.context, host.config.beautyMode)

    /**
     * 展示身体调节总强度参数引导
     */
    private var hasShownBodySlimTip = false
    private val BODY_SLIM_TIP_TAG = "sp_key_show_body_effect_slim_param_bubble_tip"

    /**
     * Returns true only when the bubble was actually anchored; every skip or lookup failure
     * returns false and leaves the shown flags untouched. The gates run in order: global hide,
     * instance flag, saved flag, then the ignoreBodySlimTip config switch.
     */
    suspend fun showBodySlimParamTip(
        adapter: FaceAdjustListAdapter,
        layoutManager: LinearLayoutManager?,
        bodyList: ObservableScrollRecyclerView
    ): Boolean {
        // 不再展示小气泡
        if (isAllBubbleTipHidden()) {
            return false
        }
        if (hasShownBodySlimTip) {
            return false
        }
        val hasShown = getPreferences()
            .getBoolean(BODY_SLIM_TIP_TAG, false)
        if (hasShown) {
            return false
        }
        val conf = host.store.getBeautyPanelState().channelConfig
        // 配置项控制
        if (conf != null && conf.ignoreBodySlimTip == 1) {
            return false
        }
        // 这里滚动到底部，把前几项“遮挡”掉
        val target = adapter.items.indexOfLast {
            it.effect.groupBid == "body811" || it.effect.groupBid == "body811300"
        }
        // target is the last item whose groupBid matches either body group; with none there is
        // nothing to scroll to.
        if (target == -1) {
            val msg = "[showBodySlimParamTip]" + " not found target"
            BeautyLog.logInfo(TAG, msg)
            return false
        }
        // Jump straight to target, wait 200 ms, then smooth-scroll so it ends fully on screen, and
        // wait again so child views exist before the lookups below.
        layoutManager?.scrollToPositionWithOffset(target, 0)
        delay(200)
        bodyList.smoothScrollToPosition(target)
        delay(200)

        // Used only in the log; it is -1 when there is no layout manager.
        val lvp = layoutManager?.findLastCompletelyVisibleItemPosition() ?: -1

        // Passes the current scroll offset on the axis that matches the layout orientation.
        bodyList.updateLastOffset(
            if (getCommonService().isVerticalLayout())
                bodyList.computeVerticalScrollOffset()
            else
                bodyList.computeHorizontalScrollOffset()
        )

        val slimPos = adapter.items.indexOfFirst {
            it.effect.topicName == "SlimBodyIntensity"
        }
        val msg = "[showBodySlimParamTip] slimPos:$slimPos, last body:$target, lvp=$lvp"
        BeautyLog.logInfo(TAG, msg)
        // A slimPos of -1, or an item not laid out on screen, gives null, and no bubble is shown.
        val targetView = layoutManager?.findViewByPosition(slimPos)
        if (targetView == null) {
            val msg = "[showBodySlimParamTip]" + " not found target"
            BeautyLog.logInfo(TAG, msg)
            return false
        }
        val desc = host.config.context.getString(R.string.str_beauty_tip_slim_param)
        val spanString = SpannableString(desc)
        val span = ImageSpan(
            bodyList.context,
            R.drawable.beauty_tip_icon
        )
        // The icon replaces the first character of the string, so the resource must have at least
        // one character.
        spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tip = ArrowBubblePopup(bodyList.context)
        tip.bubbleText = spanString
        // A vertical layout points the arrow RIGHT and any other layout points it BOTTOM; both use
        // a 4 dp offset from the anchor.
        if (getCommonService().isVerticalLayout()) {
            ArrowBubblePopup.showAnchored(
                tip,
                targetView,
                DialogUtils.dpIntToPx(4),
                ArrowDirection.RIGHT
            )
        } else {
            ArrowBubblePopup.showAnchored(
                tip,
                targetView,
                DialogUtils.dpIntToPx(4),
                ArrowDirection.BOTTOM
            )
        }

        // Padding is set after showing; it is skipped if the popup has no bubbleLayout or tip yet.
        tip.bubbleLayout?.tip?.setPaddingRelative(
            DialogUtils.dpIntToPx(10),
            DialogUtils.dpIntToPx(3),
            DialogUtils.dpIntToPx(10),
            DialogUtils.dpIntToPx(6)
        )
        // 标记为已展示过
        getPreferences().edit()
            .putBoolean(BODY_SLIM_TIP_TAG, true)
            .apply()

        // The in-memory flag blocks repeat calls on this instance at once, even before the apply()
        // write reaches disk.
        hasShownBodySlimTip = true
        return true
    }

    /**
     * 智能型号拦截弹窗的引导
     */
    private var hasShownIntelligentTip = false
    /**
     * Returns true at once when a confirmation was saved earlier. Otherwise it suspends until the
     * dialog result arrives. Only a confirm is saved, so a dismissal brings the dialog back on the
     * next call.
     */
    suspend fun showIntelligentShapeAlertTips(context: Context, fm: FragmentManager): Boolean {
        if (isAllBubbleTipHidden()) {
            return false
        }
        val hasShown = getPreferences()
            .getBoolean("show_intelligent_shape_alert_tip", false)
        if (hasShown) {
            return true
        }

        // The impression event is reported only when a statistics reporter was given.
        statistics?.let {
            BeautyLog.logDebug("BeautyStatisticsReport", "reportIntelligentAlertDialog11")
            it.reporter.reportEvent("bty51002", "0035", LinkedHashMap())
        }
        val result = CommonDialogService.showConfirmDialog(
            fm, ConfirmDialogConfig(host.config.context.getString(R.string.str_beauty_shape_tip_title)).apply {
                this.icon = resourceAdapter.getAlertIcon()

                this.message = host.config.context.getString(R.string.str_beauty_shape_tip_desc)

                this.confirmText = host.config.context.getString(R.string.str_beauty_shape_tip_confirm)
                // The confirm color comes from the caller's context, while the texts come from
                // host.config.context.
                this.confirmTextColor = ContextCompat.getColor(context, R.color._FE3838)
            })
        if (result) {
            // commit() writes synchronously, so the flag is on disk before the result is returned.
            getPreferences().edit()
                .putBoolean("show_intelligent_shape_alert_tip", true)
                .commit()
            // A confirm is reported as "2" and any other outcome as "1".
            statistics?.reportIntelligentAlertClick("2")
        } else {
            statistics?.reportIntelligentAlertClick("1")
        }
        return result
    }

    /**
     * 智能型号的引导红点
     */
    suspend fun showIntelligentShapeTip(
        adapter: FaceAdjustListAdapter?,
        manager: RecyclerView.LayoutManager?,
        faceList: ObservableScrollRecyclerView
    ) {
        // Returns without effect on any gate; nothing is returned to the caller, so skips show
        // only in the log.
        if (isAllBubbleTipHidden()) {
            return
        }
        if (hasShownIntelligentTip) {
            val msg = "[BeautyTipUtil] [showIntelligentShapeTip]" +
                " hasShowIntelligentTip = $hasShownIntelligentTip"
            BeautyLog.logInfo("IntelligentShape", msg)
            return
        }
        // keySuffix() is appended, so each key-info value keeps its own seen flag.
        val key = "sp_key_show_intelligent_shape_tip_pre_key" + host.store.getKeyInfo().keySuffix()
        val hasShow = getPreferences().getBoolean(key, false)
        if (hasShow) {
            val msg = "[BeautyTipUtil] [showIntelligentShapeTip] but key = show_intelligent_shape_tipand value = true"
            BeautyLog.logInfo("IntelligentShape", msg)
            return
        }
        // The loop never breaks, so target ends at the last IntelligentShapeEffectItem; a null
        // adapter or list leaves -1.
        var target = -1
        adapter?.items?.let { list ->
            for (i in list.indices) {
                val item = list[i]
                if (item is EffectListItem.IntelligentShapeEffectItem) {
                    target = i
                }
            }
        }
        if (target == -1) {
            val msg = "[BeautyTipUtil] [showIntelligentShapeTip]" + " not found target"
            BeautyLog.logInfo("IntelligentShape", msg)
            return
        }
        val headerView = manager?.findViewByPosition(0)
        // Scrolls to one past target, then waits 200 ms so the target's view and holder can be
        // looked up; both are only logged.
        faceList.scrollToPosition(target + 1)
        delay(200)
        val targetView = manager?.findViewByPosition(target)

        val viewHolderItem = faceList.findViewHolderForAdapterPosition(target)


        val msg = "[BeautyTipUtil] [showIntelligentShapeTip]" +
            " target = ${target + 1} , targetView = $targetView; childView = $headerView" +
            " targetViewHolder = $viewHolderItem"

        BeautyLog.logInfo("IntelligentShape", msg)
        // The flag and preference are set only when this runnable runs 200 ms later, so calls in
        // that window pass the gates again.
        faceList.postDelayed(
            {
                getPreferences().edit()
                    .putBoolean(key, true)
                    .apply()
                hasShownIntelligentTip = true
            },
            200
        )
    }
}
