/*
 * Implements the beauty panel API. show either opens an effect bottom dialog built from the
 * context's menu items sorted by order, or, when a promotion is pending, dispatches event 2001
 * through the event router and records the promotion state instead. The current dialog reference
 * is what isPanelShown checks and what hide dismisses. Both the dialog callback and hide clear
 * that reference. Gesture blocking is forwarded to the gesture store.
 */
package tv.athena.live.beauty.ui.newui

import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi

import androidx.fragment.app.DialogFragment

import android.graphics.RectF
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.component.common.promotion.PromotionManager
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelApi
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelEventHandler
import tv.athena.live.beauty.ui.newui.effect.bottom.EffectBottomDialogFragment
import unnamed.BeautyLog
import unnamed.Event
import unnamed.EventParam
import unnamed.EventRouter
import unnamed.ItemWrapper
import unnamed.PanelShowParams
import unnamed.SynchronizedComponentContext

class LiveBeautyPanelApiImpl(
    val componentContext: SynchronizedComponentContext,
    val promotionViewModel: PromotionManager,
    val menuItemSource: EventRouter,
) : ILiveBeautyPanelApi {

    /**
     * Main dispatcher plus SupervisorJob: a failing collector does not cancel the other coroutines
     * in this scope.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Null when no dialog is tracked.
     */
    var effectDialog: EffectBottomDialogFragment? = null

    var eventHandler: ILiveBeautyPanelEventHandler? = null

    init {
        // The panels' visibility goes on to the host's panel event handler.
        scope.launch {
            componentContext.owner.store.dialogShowFlow().collect {
                eventHandler?.onPanelShown(it)
            }
        }
        scope.launch {
            componentContext.owner.store.panelDetailsShowFlow().collect {
                eventHandler?.onPanelDetailsShown(it)
            }
        }
        scope.launch {
            componentContext.owner.store.panelShowFlow().collect {
                eventHandler?.onPanelState(it)
            }
        }
    }

    /**
     * Uses a non-nullable cast, so it throws if the component lookup returns null or a different
     * type.
     */
    override fun getBeautyEffectFragment(): Fragment =
        (componentContext.getComponentApi(IBeautyComponentApi::class.java) as IBeautyComponentApi).beautyEffectFragment

    override fun hide() {
        BeautyLog.logDebug(TAG, "hide")
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the host
        // state is saved.
        effectDialog?.dismissAllowingStateLoss()
        effectDialog = null
        componentContext.owner.store.release()
    }

    override fun isPanelShown(): Boolean {
        // Needs both checks: a tracked dialog that has not been added yet, or was already removed,
        // reports as not shown.
        return effectDialog != null && effectDialog!!.isAdded
    }

    override fun setEffectEditAreaInPreview(rect: RectF) {
        BeautyLog.logDebug(TAG, "setEffectEditAreaInPreview: $rect")
    }

    override fun setEffectEditForbid(isForbid: Boolean) {
        BeautyLog.logError(TAG, "setEffectEditForbid: $isForbid, 过时了！！！")
    }

    override fun setGestureForbid(isForbid: Boolean, reason: String?) {
        // Only the forbid flag reaches the gesture component, which holds its rendering meanwhile.
        componentContext.getComponentApi(IGestureComponentApi::class.java)?.holdOnRender(isForbid)
    }

    override fun setLiveBeautyPanelEventHandler(eventHandler: ILiveBeautyPanelEventHandler?) {
        this.eventHandler = eventHandler
    }

    override fun show(params: PanelShowParams) {
        val fragmentManager = params.fragmentManager
        // Committing a dialog transaction after state is saved throws, so show bails out instead.
        if (fragmentManager == null || fragmentManager.isStateSaved) {
            BeautyLog.logError(TAG, "show: ignore, fragmentManager.isStateSaved")
            return
        }
        componentContext.owner.fragmentManager = fragmentManager
        // Closes any earlier dialog before a new one or a promotion is shown.
        effectDialog?.dismissAllowingStateLoss()
        val promotionInfo = promotionViewModel.promotionEntryFlow.value
        if (promotionInfo == null) {
            // Passed to the dialog so it can clear the tracked reference when the dialog calls
            // back.
            val showCallback: (DialogFragment) -> Unit = { effectDialog = null }
            val reloadIfDataUnready = params.reloadIfNecessary
            val list = ArrayList<ItemWrapper>()
            componentContext.forEachMenuItem { list.add(it) }
            // Ascending by order: items with orders 1 and 3 compare to -2, so order 1 comes first.
            val mList = list.sortedWith { first, second -> first.index - second.index }
            val dialog = EffectBottomDialogFragment(componentContext, showCallback, reloadIfDataUnready, mList)
            dialog.show(fragmentManager, BEAUTY_FRAGMENT_TAG)
            effectDialog = dialog
        } else {
            // The promotion path never opens the dialog. It hands the group bid and fragment
            // manager to the event router under code 2001.
            val json = JSONObject()
            json.put("groupBid", promotionInfo.groupBid)
            val eventParam = EventParam(2001, json)
            eventParam.fragmentManager = fragmentManager
            menuItemSource.sendEvent(Event(2001, eventParam))
            promotionInfo.let { info ->
                componentContext.owner.store.getTrackingHelper()?.let {
                    // Records the promotion id and its type as a string when the state service
                    // exists; otherwise it only logs an error.
                    info.serverEffect?.let { effect -> it.onEffectUpdated(effect, info.type.toString()) }
                } ?: run {
                    BeautyLog.logError(TAG, "updateEntryPromotionStateService error promotionStateService null")
                }
            } ?: run {
                BeautyLog.logError(TAG, "updateEntryPromotionStateService error panelEntryState null")
            }
            promotionViewModel.reportPromotionEntry()
        }
    }

    companion object {
        private const val TAG = "LiveBeautyPanelApiImpl"
        private const val BEAUTY_FRAGMENT_TAG = "Beauty_EffectBottomDialogFragment"
    }
}
