/*
 * Shows face-adjust effects in one RecyclerView: smart-shape items, beauty items and topic groups
 * built from the view model's effect data. The list is a 4-span grid in the landscape theme and a
 * horizontal row otherwise. Each effectData emission goes through setFaceTopicList. That method
 * rebuilds the adapter's items and extraItems lists, cancels the collectors it started last time
 * and starts new ones that refresh the adapter when selection, tips or face state change.
 * showExpand and hideExpand reorder that same adapter list in place and record the mode in
 * effectCacheHolder, so a later rebuild restores it.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.ui.newui.utils.createNullableViewModel
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.coroutines.Job
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.core.api.PanelItemActionType
import tv.athena.live.beauty.core.api.PanelItemPanelType
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.BeautyEffectViewPageViewModel
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust.FaceAdjustViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EffectListItem
import unnamed.FragmentScopeHelper
import unnamed.handleMemberRights

/**
 * host and component are nullable and every use is guarded with a safe call, so a fragment built
 * without them shows an empty list and ignores clicks.
 */
class FaceAdjustEffectFragment(
    //美颜管理
    internal val host: BeautyManager?,
    //美颜控缉
    val component: BeautyComponentViewModel?,
) : Fragment() {

    /**
     * Android re-creates fragments through the public no-argument constructor; in that case host
     * and component are null and every path that needs them is skipped.
     */
    constructor() : this(null, null)

    companion object {
        private const val TAG = "FaceAdjustEffectFragment"
    }

    private var pendingJob: Job? = null

    /**
     * Maps a view id to the view found for it. It is cleared in onDestroyView so it never hands
     * out a view from a destroyed hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()
    var layoutManager: LinearLayoutManager? = null
    /**
     * Returns the cached view, otherwise looks the id up in the current root view. A miss, whether
     * there is no view yet or no such id, is not cached, so a later call tries again.
     */
    fun findCachedView(id: Int): View? {
        val existCache = viewCache[id]
        if (existCache != null) {
            return existCache
        }
        val newCache = view?.findViewById<View>(id)
        if (newCache != null) {
            viewCache[id] = newCache
            return newCache
        }
        return null
    }

    /**
     * The owner comes from requireParentFragment(), which throws if this fragment is not nested
     * inside another fragment.
     */
    val beautyViewModel by createNullableViewModel<BeautyEffectViewPageViewModel>(
        host,
        component,
        ownerProducer = { requireParentFragment() }
    )

    internal val faceAdjustViewModel by createNullableViewModel<FaceAdjustViewModel>(host, component)

    /**
     * The adapter is created once per fragment instance, so it and its item lists survive view
     * re-creation and are reattached in onViewCreated.
     */
    val listAdapter = FaceAdjustListAdapter(host, component)
    /**
     * Holds the collectors started by setFaceTopicList, so the next call can cancel them before it
     * starts new ones.
     */
    val collectJobs = ArrayList<Job>()
    private val tempItems = ArrayList<EffectListItem>()

    /**
     * A main-thread handler, used only to merge bursts of itemsFlow emissions into one refresh.
     */
    val handler by lazy { Handler(Looper.getMainLooper()) }

    private val notifyRunnable = Runnable { listAdapter.notifyDataSetChanged() }

    private val scrollRule = FaceAdjustScrollRule(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_face_adjust, container, false)
    }

    /**
     * The icon cache is cleared only when the fragment itself is destroyed, not when only its view
     * is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        BeautyLog.logInfo("FaceSimpleIconCacheManage", "[clear]")
        FaceSimpleIconCacheManage.iconCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        BeautyLog.logInfo(TAG, "onViewCreated")
        val recyclerView: ObservableScrollRecyclerView =
            findCachedView(R.id.make_up_rv) as ObservableScrollRecyclerView
        recyclerView.setHasFixedSize(true)
        // Landscape uses a 4-span grid whose per-item span sizes come from
        // FaceAdjustSpanSizeLookup; the other style uses a horizontal row.
        if (commonSingleService().isCurrentLandscapeThemeStyle()) {
            layoutManager = GridLayoutManager(recyclerView.context, 4).apply {
                spanSizeLookup = FaceAdjustEffectSpanSizeLookup(this@FaceAdjustEffectFragment)
            }
            recyclerView.layoutManager = layoutManager
        } else {
            // The anonymous subclass only turns off predictive item animations.
            layoutManager = object : LinearLayoutManager(
                recyclerView.context, LinearLayoutManager.HORIZONTAL, false
            ) {
                override fun supportsPredictiveItemAnimations(): Boolean = false
            }
            recyclerView.layoutManager = layoutManager
        }
        recyclerView.adapter = listAdapter
        // A private pool lets view type 0 keep up to 10 scrapped views instead of RecyclerView's
        // default of 5.
        val recycledViewPool = RecyclerView.RecycledViewPool()
        recycledViewPool.setMaxRecycledViews(0, 10)
        recyclerView.setRecycledViewPool(recycledViewPool)
        // With change animations off, notifyItemChanged and notifyDataSetChanged redraw rows in
        // place without a cross-fade.
        recyclerView.itemAnimator?.changeDuration = 0
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.run {
            supportsChangeAnimations = false
        }

        // This lookup returns the same cached instance as above and attaches the fragment's scroll
        // rule to it.
        val scrollRecyclerView: ObservableScrollRecyclerView? =
            findCachedView(R.id.make_up_rv) as ObservableScrollRecyclerView?
        scrollRecyclerView?.scrollRule = scrollRule

        // Every effectData emission rebuilds the whole list through setFaceTopicList.
        faceAdjustViewModel?.effectRepository?.effectData?.let { flow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                flow.collect { data ->
                    setFaceTopicList(data.topicEffects, data.beautyEffects, data.intelligentShapeEffects)
                }
            }
        }
        // This collector and the next one only log the switch state.
        component?.switchNewBeautyEvent?.let { flow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                flow.collect { data ->
                    // The event carries the new switch value.
                    BeautyLog.logInfo(
                        TAG,
                        "[switchNewBeautyEvent:] $data"
                    )
                }
            }
        }

        component?.getSwitchNewBeautyStateFlow()?.let { flow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                flow.collect {
                    BeautyLog.logInfo(TAG, "[switchNewBeautyStateFlow:] $it")
                }
            }
        }

        // The adapter reports a click with the item, its adapter position and the clicked view.
        listAdapter.itemClickListener = { item, position, _ ->
            onItemClick(position, itemReal = item)
        }
    }

    /**
     * 点击了Item
     *
     * @param position 点击的位置
     */
    private fun onItemClick(position: Int, itemReal: EffectListItem) {
        BeautyLog.logDebug(TAG, "[onItemClick] Click item:$itemReal, position:$position")
        val recyclerView: ObservableScrollRecyclerView? =
            findCachedView(R.id.make_up_rv) as ObservableScrollRecyclerView?
        val item = itemReal
        // Only smart-shape, topic-download, topic and skin beauty items are forwarded to the view
        // model; any other kind returns early and does not scroll.
        when (item) {
            is EffectListItem.IntelligentShapeEffectItem -> {
                // 下载失败的item，重新标记为下载中
                if (item.downloadState == DownLoadType.DownLoadFail) {
                    // A failed item is flipped to DOWNLOADING and redrawn before the request is
                    // sent, so its row shows progress at once.
                    updateDownloadState(item, DownLoadType.DownLoading, position)
                }
                faceAdjustViewModel?.onItemClick(item.effect)
                FragmentScopeHelper.of(this).launchWhenCreated { onIntelligentShapeClick(item, position) }
            }

            is EffectListItem.TopicEffectDownloadItem -> {
                faceAdjustViewModel?.onItemClick(item.effect)
            }

            is EffectListItem.TopicEffectItem -> {
                faceAdjustViewModel?.onItemClick(item.effect)
                // The face-shape item's parameter becomes the edited item, shown on the first bar.
                FragmentScopeHelper.of(this).launchWhenCreated { faceAdjustViewModel?.editFaceParam(item.effect) }
            }

            is EffectListItem.BeautyEffectItem -> {
                // The skin beauty item (磨皮, 清晰, 肤色) becomes the current effect and the
                // edited item, whose strength the page's first bar then shows and sets.
                faceAdjustViewModel?.onItemClick(item.effect)
                FragmentScopeHelper.of(this).launchWhenCreated {
                    // The effect is applied only when the member-rights check lets it through.
                    if (host.handleMemberRights(PanelItemPanelType.Beauty, PanelItemActionType.SelectDetailItem, item.effect, item.effect.groupBid, false)) {
                        faceAdjustViewModel?.applyEffect(item.effect, position) //应用美颜特效
                    }
                }
            }

            else -> {
                return
            }
        }
        // The clicked row is scrolled into view and the list's stored offset is reset to 0.
        recyclerView?.run {
            scrollToPosition(position)
            updateLastOffset(0)
        }
    }

    /**
     * 我的智能美型: downloads its effects, asks the permission and then shows the prepare dialog
     * (the older page's FaceAdjustItemClickListener body for this item).
     */
    private suspend fun onIntelligentShapeClick(item: EffectListItem.IntelligentShapeEffectItem, position: Int) {
        // A member-rights effect goes on only when the panel's click interceptor lets it through.
        val lastType = if (item.downloadState == DownLoadType.DownLoading) DownLoadType.DownLoadFail else item.downloadState
        if (!host.handleMemberRights(PanelItemPanelType.Beauty, PanelItemActionType.SelectIntelligentShape, item.effect, item.effect.groupBid, false)) {
            if (lastType != item.downloadState) updateDownloadState(item, lastType, position)
            return
        }
        if (item.downloadState == DownLoadType.UnDownLoad) {
            // 标记为下载中
            updateDownloadState(item, DownLoadType.DownLoading, position)
        }
        val downloadEffectResponse = faceAdjustViewModel?.downloadEffect(item.effect) //下载选中的特效效果
        if (downloadEffectResponse is Result.Failure) {
            //下载失败则恢复原来的下载状态
            updateDownloadState(item, lastType, position)
            BeautyLog.logInfo("IntelligentShape", downloadEffectResponse.message ?: "应用特效出错~")
        } else {
            //应用特效成功后更新下载状态
            updateDownloadState(item, DownLoadType.IsDownLoaded, position)
        }
        val configEnableIntelligentShape = host?.config?.enableIntelligentShape ?: true
        if (configEnableIntelligentShape.not()) {
            toastService().show(Toast.LENGTH_SHORT, getString(R.string.bui_beauty_use_intelligent_warn_text))
            return
        }
        with(activity?.supportFragmentManager) {
            if (this == null) {
                BeautyLog.logInfo(TAG, "activity manager == null")
                return
            }
            val allowed = faceAdjustViewModel?.requestPermission(activity) == true
            if (allowed.not()) {
                BeautyLog.logInfo(TAG, "[FaceAdjustEffectFragment] click but user not allow")
                return
            }
            //允许使用智能美型则弹出对话框 IntelligentShapePrepareFragment
            handler.post {
                if (!isDestroyed && !isStateSaved) {
                    IntelligentShapePrepareFragment(this@FaceAdjustEffectFragment.host, component, item.effect, false).show(this, "IntelligentShapePrepareFragment")
                }
            }
        }
    }

    /**
     * Changes the item in place. The position must be the item's current index in
     * listAdapter.items, or the wrong row is redrawn.
     */
    private fun updateDownloadState(
        item: EffectListItem.IntelligentShapeEffectItem,
        state: DownLoadType,
        position: Int,
    ) {
        item.downloadState = state
        listAdapter.notifyItemChanged(position)
    }

    /**
     * Sets adjust mode on, asks the adapter to add its face items and, when extraItems is not
     * empty, moves both groups to the front. For example [S, B1] with faces [F1, F2] becomes [F1,
     * F2, S, B1]. Removing them first keeps each item from appearing twice.
     */
    fun showExpand() {
        BeautyLog.logInfo(TAG, "showExpand")
        component?.effectCacheHolder?.setToggleAdjustMode(true)
        listAdapter.addFaceItems()
        val faceItem = listAdapter.faceItems
        val items = listAdapter.items
        val extraItems = listAdapter.extraItems
        // When extraItems is empty, the face items stay wherever addFaceItems placed them.
        if (!extraItems.isEmpty()) {
            items.removeAll(extraItems)
            items.removeAll(faceItem)
            items.addAll(0, extraItems)
            items.addAll(0, faceItem)
            listAdapter.ensureFirstReturnItem()
            BeautyLog.logInfo("IntelligentShape","[FaceAdjustListAdapter] [addIntelligentShapeEffectItemAfterFaceItem] faceItem33 = ${faceItem} \n item = $items")
        }
        listAdapter.setTitleItemSelected(false)
    }

    /**
     * Sets adjust mode off, drops the face header and face items, then moves extraItems to the
     * front without the smart-shape header. For example [F1, F2, Header, S, B1] becomes [S, B1].
     */
    fun hideExpand(isClick: Boolean) {
        BeautyLog.logInfo(TAG, "hideExpand, isClick:$isClick")
        component?.effectCacheHolder?.setToggleAdjustMode(false)
        // The scroll to the top happens only for a user click and runs through launchWhenResumed.
        FragmentScopeHelper.of(this).launchWhenResumed {
            if (isClick) {
                layoutManager?.scrollToPositionWithOffset(0, 0)
            }
        }
        val items = listAdapter.items
        BeautyLog.logInfo(
            "FaceAdjustListAdapter",
            "removeFaceItems: items.len:${items.size}, selfFace=${listAdapter.selfFaceItem}, first:${items.getOrNull(0)}"
        )
        // Cleared before the face items are removed, so a later addFaceItems call can add them
        // again.
        listAdapter.faceItemsAdded = false
        items.remove(listAdapter.skinGroupItem)
        items.removeAll(listAdapter.faceItems)
        listAdapter.notifyDataSetChanged()

        val extraItems = listAdapter.extraItems
        if (!extraItems.isEmpty()) {
            items.remove(listAdapter.intelligentGroupItem)
            items.removeAll(extraItems)
            items.addAll(0, extraItems)
            listAdapter.ensureFirstReturnItem()
            BeautyLog.logInfo("IntelligentShape","[FaceAdjustListAdapter] [addIntelligentShapeEffectFaceItem] $items")
        }

        // Only a user click clears the beauty and topic selection and selects the title item. The
        // restore path calls this with false.
        if (isClick) {
            listAdapter.deselectBeautyAndTopicItems()
            listAdapter.setTitleItemSelected(true)
        }
    }

    /**
     * Builds the list in a fixed order: smart-shape items, then beauty items, then each topic
     * group's header followed by its children. Topic effects with a non-empty url become download
     * items. For example, group A with one url effect and one plain effect gives [Header A,
     * DownloadItem, TopicItem]. A group with no effects is dropped along with its header.
     */
    fun setFaceTopicList(
        topicEffects: List<EffectGroup>?,
        beautyEffects: List<ServerEffect>?,
        intelligentShapeEffects: List<ServerEffect>?,
    ) {
        val collectJobs = collectJobs
        // This local list shadows the tempItems field, and the lastServerChooseParam collector
        // below reads this local copy.
        val tempItems = ArrayList<EffectListItem>()

        intelligentShapeEffects?.takeUnless { it.isEmpty() }?.map {
            EffectListItem.IntelligentShapeEffectItem(it)
        }?.let { tempItems.addAll(it) }

        // 添加特效贴纸列表
        val beautyEffectData = beautyEffects?.takeUnless { it.isEmpty() }?.map {
            EffectListItem.BeautyEffectItem(it)
        }
        if (beautyEffectData != null) {
            tempItems.addAll(beautyEffectData)
        }

        // 添加专题目录列表
        topicEffects?.forEach { group ->
            group.emoticonsList.forEach {
                BeautyLog.logDebug(TAG, "group.name:${group.name}, serverEffect:$it")
            }
        }
        topicEffects
            ?.takeUnless { it.isEmpty() }?.map { group ->
                val groupItem = EffectListItem.TopicGroupItem(group.name)
                val childItems =
                    ArrayList<EffectListItem>(group.emoticonsList.map { serverEffect ->
                        if (serverEffect.url.isNotEmpty()) {
                            EffectListItem.TopicEffectDownloadItem(serverEffect)
                        } else {
                            EffectListItem.TopicEffectItem(serverEffect)
                        }
                    })
                groupItem to childItems
            }
            ?.filterNot { it.second.isEmpty() }
            ?.forEach {
                tempItems.add(it.first)// 添加分组标题
                tempItems.addAll(it.second) // 添加分组项
            }
        val intelligentGroupItem = listAdapter.intelligentGroupItem
        val extraItems = listAdapter.extraItems
        val items = listAdapter.items
        BeautyLog.logInfo("FaceAdjustListAdapter", "setItems: ${tempItems.size}")
        // Both adapter lists are replaced, not merged. extraItems then receives only the first
        // smart-shape item, if there is one.
        items.clear()
        extraItems.clear()
        items.addAll(tempItems)
        listAdapter.ensureFirstReturnItem()

        tempItems.firstOrNull { it is EffectListItem.IntelligentShapeEffectItem }?.also { target ->
            if (target is EffectListItem.IntelligentShapeEffectItem) {
                extraItems.clear()
                extraItems.add(target)
                BeautyLog.logInfo("IntelligentShape","[FaceAdjustListAdapter] [setIntelligentShapeEffectItem] $target")
            }
        } ?: BeautyLog.logInfo("IntelligentShape","[FaceAdjustListAdapter] [setIntelligentShapeEffectItem] not found target")
        listAdapter.notifyDataSetChanged()

        (findCachedView(R.id.make_up_rv) as ObservableScrollRecyclerView?)?.requestLayout()

        // 注意: 这里需要取消选择状态收集的job，否则可能导致同样代码会被触发多次
        collectJobs.forEach { it.cancel() }
        // Every collector below is added back to collectJobs, so only the newest call's
        // collectors stay active.
        collectJobs.clear()
        this.tempItems.clear()

        faceAdjustViewModel?.selfFaceFlow?.let { flow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                flow.collect {
                    // Only the self-face row is redrawn. The index is -1 when selfFaceItem is null
                    // or no longer in the list, and nothing is notified then.
                    val index = listAdapter.selfFaceItem?.run { listAdapter.items.indexOf(this) } ?: -1
                    if (index > -1) {
                        listAdapter.notifyItemChanged(index)
                    }
                }
            }
        }?.also { collectJobs.add(it) }

        faceAdjustViewModel?.topicFlow?.let { flow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                flow.collect { state ->
                    BeautyLog.logInfo(TAG, "topicFlow:$state, items:${listAdapter.items.size}")
                    listAdapter.notifyDataSetChanged()
                }
            }
        }?.also { collectJobs.add(it) }

        faceAdjustViewModel?.itemsFlow?.let { itemsFlow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                itemsFlow.collect {
                    // A pending refresh post is dropped before a new one is posted, so several emissions
                    // before the main thread runs cause a single notifyDataSetChanged.
                    handler.removeCallbacks(notifyRunnable)
                    handler.post(notifyRunnable)
                }
            }
        }?.also { collectJobs.add(it) }

        faceAdjustViewModel?.effectFlow?.let { effectFlow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                effectFlow.collect {
                    listAdapter.notifyDataSetChanged()
                }
            }
        }?.also { collectJobs.add(it) }
        BeautyLog.logInfo("FaceAdjustEffectFragment","[setFaceTopicList] selfFaceEffect collect：${faceAdjustViewModel?.getFaceEffectRepository()?.selfFaceEffect?.value}")
        faceAdjustViewModel?.getFaceEffectRepository()?.selfFaceEffect?.let { faceEffectFlow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                // A self face adds the self item to the face list and its absence removes it, only
                // when host is present.
                faceEffectFlow.collect { selfFace ->
                    host?.let {
                        listAdapter.addOrRemoveSelfItem(selfFace != null)
                    }
                }
            }
        }?.also { collectJobs.add(it) }

        component?.lastServerChooseParam?.let { flow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                // The topic the server chose is selected among the beauty and topic items.
                flow.collect { data ->
                    if (data.isNotEmpty() && tempItems.isNotEmpty()) {
                        listAdapter.selectBeautyAndTopicItems(data)
                    }
                }
            }
        }?.also { collectJobs.add(it) }

        // In the non-landscape style, the saved adjust mode decides between expanding and a
        // non-click collapse.
        if (!commonSingleService().isCurrentLandscapeThemeStyle()) {
            val beautyManager = host
            // show expand when restore state
            if (component?.effectCacheHolder?.isToggleAdjustMode() == true) {
                showExpand()
            } else {
                hideExpand(false)
                // The tip is requested only when lastId is 0, tips are not all hidden, the mode is
                // not the default beauty mode, the first preference key is true and the second is
                // false.
                beautyViewModel?.lastId?.let { lastId ->
                    if (lastId == 0) {
                        beautyManager?.store?.apply {
                            effectTipsController?.also { ctrl ->
                                if (!ctrl.isAllBubbleTipHidden() && !ctrl.isDefaultBeautyMode
                                    && ctrl.getTipsPreferences().getBoolean("show_beauty_tips_811", false)
                                    && !ctrl.getTipsPreferences().getBoolean("show_oneClick_beautyTips", false)
                                ) {
                                    (findCachedView(R.id.make_up_rv) as ObservableScrollRecyclerView?)?.also { anchorView ->
                                        anchorView.scrollToPosition(0)
                                        anchorView.updateLastOffset(0)
                                        // The list is scrolled to its start first, and the tip is
                                        // requested 400 ms later against the list as anchor.
                                        anchorView.postDelayed({
                                            // The delayed runnable can run after the fragment is
                                            // removed, so it does nothing unless the fragment is
                                            // still added.
                                            if (isAdded) {
                                                host?.store?.effectTipsController?.requestShowFaceAdjustBeautyTips(anchorView)
                                            }
                                        }, 400)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Landscape always shows face items. With extraItems present the order becomes faces,
            // smart-shape header, extraItems, then the rest, for example [F1, F2, Header, S, B1].
            listAdapter.addFaceItems()
            val faceItem = listAdapter.faceItems
            val extraList = listAdapter.extraItems
            val itemList = listAdapter.items
            if (!extraList.isEmpty()) {
                itemList.removeAll(faceItem)
                itemList.removeAll(extraList)
                itemList.remove(listAdapter.intelligentGroupItem)
                itemList.addAll(0, extraList)
                itemList.add(0, listAdapter.intelligentGroupItem)
                itemList.addAll(0, faceItem)
                listAdapter.ensureFirstReturnItem()
                listAdapter.notifyDataSetChanged()
                BeautyLog.logInfo("IntelligentShape","[FaceAdjustListAdapter] [addIntelligentShapeEffectItemAfterFaceItem] land22 $itemList ")
            }
            listAdapter.setTitleItemSelected(isSelect = false)
        }

        // Starts at null on each setFaceTopicList call. The adapter refreshes only when an info
        // value differs from the previous one by equality, so repeated equal emissions cost
        // nothing.
        var lastSelfFaceInfo: Any? = null
        faceAdjustViewModel?.selfFaceInfoFlow?.let { infoFlow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                infoFlow.collect { info ->
                    if (info != lastSelfFaceInfo) {
                        lastSelfFaceInfo = info
                        listAdapter.notifyDataSetChanged()
                    }
                }
            }
        }?.also { collectJobs.add(it) }

        faceAdjustViewModel?.faceAdjustFlow?.let { flow ->
            FragmentScopeHelper.of(this).launchWhenStarted { flow.collect {
                // Any emission clears the face-adjust selection before the list is redrawn.
                listAdapter.deselectFaceItems()
                listAdapter.notifyDataSetChanged()
            } }
        }?.also { collectJobs.add(it) }

        //建议最后再做一次，防止没有被刷新
        BeautyLog.logInfo("FaceAdjustEffectFragment","[setFaceTopicList] force notifyDataSetChanged and requestLayout after ready data, curAdapterSize:${listAdapter.items.size}")
        listAdapter.notifyDataSetChanged()
        (findCachedView(R.id.make_up_rv) as ObservableScrollRecyclerView?)?.let {
            it.requestLayout()
        }
        (findCachedView(R.id.make_up_rv) as ObservableScrollRecyclerView?)?.apply {
            restoreScrollObserver()
        }

        faceAdjustViewModel?.beautyManager2?.store?.effectTipsController?.tipsStateFlow?.let { flow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                flow.collect {
                    listAdapter.notifyDataSetChanged()
                }
            }
        }?.also { collectJobs.add(it) }
        faceAdjustViewModel?.beautyManager2?.store?.effectTipsController?.extraTipsStateFlow?.let { flow ->
            FragmentScopeHelper.of(this).launchWhenStarted {
                flow.collect {
                    listAdapter.notifyDataSetChanged()
                }
            }
        }?.also { collectJobs.add(it) }
        (findCachedView(R.id.make_up_rv) as ObservableScrollRecyclerView?)?.post {
            findCachedView(R.id.make_up_rv)?.requestLayout()
        }
    }
}
