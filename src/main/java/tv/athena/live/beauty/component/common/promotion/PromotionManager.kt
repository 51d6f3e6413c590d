/*
 * Watches the beauty provider's notice stream and picks the first dialog-type promotion the user
 * has not seen yet. It runs a chain of gates, then asks the router to show a promotion dialog tied
 * to a matching effect. initUserPromotionData must run first, because it builds the coroutine
 * scope that every launch here needs; before it or after reset, parsePromotionData starts nothing.
 * The list of promotions already shown is loaded from PromotionCache into promotionListFlow, and
 * dialog handling suspends until that load has produced a value.
 */
package tv.athena.live.beauty.component.common.promotion

import unnamed.EntryInfo

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.PromotionServerEffect
import unnamed.EventParam
import unnamed.Event
import org.json.JSONObject
import kotlinx.coroutines.withContext
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import tv.athena.live.beauty.core.effect.SpecialEffectsPackType
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.core.tempdata.NoticeResource
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.utils.ScopeUtils
import tv.athena.live.beauty.utils.downloadEffect
import tv.athena.live.beauty.utils.downloadVirBgFileRes
import tv.athena.live.beauty.utils.parseSpecialEffectsPackType
import tv.athena.live.beauty.utils.parseUseBgEffectType

import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.PromotionCoroutineErrorHandler
import unnamed.EventRouter
import unnamed.FragmentHost
import unnamed.LogUtils
import unnamed.NameFormatter
import unnamed.PromotionDialogState
import unnamed.PromotionEventParam
import unnamed.PromotionInfo
import unnamed.PromotionItem
import unnamed.CacheDir
import unnamed.SharedPrefsUtils
import unnamed.PromotionStatisticsReport
import unnamed.findLiveRepository

/**
 * dialogManager is used only to show the promotion dialog. fragmentHost supplies the fragment
 * manager that both the gate in checkPop and the dialog call need.
 */
class PromotionManager(val manager: BeautyManager, private val fragmentHost: FragmentHost, private val dialogManager: EventRouter) {

    companion object {

        private const val TAG = "PromotionManage"

    }

    private var loopJob: Job? = null                    // 循环
    private var popDialogJob: Job? = null               // 弹窗展示
    private var popDialogCheckJob: Job? = null          // 弹窗展示检查

    /**
     * Null before initUserPromotionData and after reset; every launch goes through scope?.launch,
     * so calls made in those states start nothing.
     */
    private var scope: CoroutineScope? = null
    /**
     * Holds the notice resource whose promotion entry is on display; reportPromotionEntry reads
     * its resid to find the timing record, and cancelLoop clears it.
     */
    private val noticeResourceFlow = MutableStateFlow<NoticeResource?>(null)
    val promotionEntryFlow = MutableStateFlow<PromotionInfo?>(null)
    /**
     * Shared eagerly in the app scope, so observers keep receiving values even after reset cancels
     * this manager's own scope.
     */
    val noticeResourceState: StateFlow<NoticeResource?> = noticeResourceFlow.map { it }
        .stateIn(ScopeUtils.appScope, SharingStarted.Eagerly, null)
    /** The panel entry the host shows: the default one, or the promotion's icon while a promotion runs. */
    val panelEntryFlow: StateFlow<EntryInfo> = noticeResourceFlow.map { EntryInfo(it == null, it?.iconUrl) }
        .stateIn(ScopeUtils.appScope, SharingStarted.Eagerly, EntryInfo(true, null))
    /**
     * Bound to the session that exists when this manager is constructed.
     */
    private val repository: PromotionCache = PromotionCache(manager.store.getStickerManager())
    /**
     * Null means the shown list has not been read yet; an empty list means it was read and nothing
     * has been shown. handleDialogTypePromotion relies on this difference when it waits.
     */
    private val promotionListFlow = MutableStateFlow<List<PromotionItem>?>(null)
    private val exceptionHandler = PromotionCoroutineErrorHandler(CoroutineExceptionHandler)
    private val statisticsReporter: PromotionStatisticsReport = PromotionStatisticsReport(manager)

    /**
     * Returns dialog parameters only when every gate passes: no promotion dialog shown yet, no
     * live session, a fragment manager present, preview entered at least twice, and the resource's
     * cache id absent from the shown list. Emoji groups are searched before matting groups, so an
     * id found in both gives an EFFECT dialog.
     */
    private fun checkPop(resource: NoticeResource): PromotionEventParam? {
        if (PromotionDialogState.isAlreadyShowPromotionDialog) {
            BeautyLog.logWarn(TAG, "[checkPop] isAlreadyShowPromotionDialog=true, ignore!")
            return null
        }
        if (manager.findLiveRepository() != null) {
            BeautyLog.logWarn(TAG, "[checkPop] is living, ignore!")
            return null
        }
        if (fragmentHost.fragmentManager == null) {
            BeautyLog.logWarn(TAG, "[checkPop] no fragmentManager, ignore!")
            return null
        }
        // A stored count of 0 or 1 blocks the dialog, and so does a missing key, which reads as 0.
        if (SharedPrefsUtils.getDefaultPreferences().getLong("sp_key_entry_preview_count", 0L) < 2L) {
            BeautyLog.logWarn(
                TAG,
                "[checkPop] entryPreviewCount:" + SharedPrefsUtils.getDefaultPreferences()
                    .getLong("sp_key_entry_preview_count", 0L) + ", ignore!"
            )
            return null
        }
        val curEffect = resource.dialogPromotionCacheId
        LogUtils.logWithValue("[checkPop]  curEffect:", curEffect, TAG)
        val donePromotion = promotionListFlow.value?.firstOrNull { it.id == curEffect }
        if (donePromotion != null) {
            BeautyLog.logWarn(TAG, "[checkPop] effect:$curEffect already pop, ignore!")
            return null
        }
        var eventParam: PromotionEventParam? = null
        for (group in manager.provider.getEmojiFlow().value.orEmpty()) {
            val effect = findEffect(group, resource.resid)
            if (effect != null) {
                eventParam = PromotionEventParam(PromotionDialogType.EFFECT, group.bid, effect)
                break
            }
        }
        BeautyLog.logInfo(TAG, "[checkPop] find emojiListDataFlow eventParam:$eventParam")
        if (eventParam == null) {
            // The group with bid backgroundeffect is never a candidate for a matting dialog.
            val groups = if (isMattingInBlackList()) {
                emptyList<EffectGroup>()
            } else {
                manager.provider.getMattingFlow().value.orEmpty().filter { it.bid != "backgroundeffect" }
            }
            for (group in groups) {
                val effect = findEffect(group, resource.resid) ?: continue
                eventParam = PromotionEventParam(PromotionDialogType.MATTING, group.bid, effect)
                break
            }
            BeautyLog.logInfo(
                TAG,
                "[checkPop] find mattingEffectDataFlow isMattingInBlackList:${isMattingInBlackList()} eventParam:$eventParam"
            )
        }
        if (eventParam == null) {
            BeautyLog.logWarn(TAG, "[checkPop] cannot find:$resource, ignore!")
            return null
        }
        return eventParam
    }

    // Downloads the background file plus its background and segment effects; returns the background file path
    private suspend fun downloadVirBgRes(serverEffect: ServerEffect?): String? {
        // Every step must succeed for a path to come back: a non-null serverEffect, a
        // special_effects_pack group, a downloaded background file, a background effect of the
        // matching pack type and a segment_keying effect. If any step fails the result is null,
        // even when earlier downloads finished.
        val effectGroup = if (serverEffect != null) {
            manager.provider.getMattingFlow().value?.firstOrNull { it.bid == "special_effects_pack" }
        } else {
            null
        }
        BeautyLog.logInfo(TAG, "[downloadVirBgRes] effectGroup:$effectGroup serverEffect:$serverEffect")
        if (effectGroup == null) {
            return null
        }
        val bgResFilePath = serverEffect?.let {
            it.downloadVirBgFileRes(CacheDir.VirBgResCache, manager.config.fileDownloadProvider!!)
        }
        BeautyLog.logInfo(TAG, "[downloadVirBgRes] bgResFilePath:$bgResFilePath serverEffect:$serverEffect")
        if (bgResFilePath == null) {
            return null
        }
        val effectPackType = serverEffect?.parseUseBgEffectType()
        // The background effect is the first pack entry whose parsed pack type equals the type
        // parsed from the server effect; if nothing matches, bgEffectPath stays null and the
        // method returns null.
        val bgEffect = effectGroup.emoticonsList.firstOrNull { it.parseSpecialEffectsPackType() == effectPackType }
        val bgEffectPath = bgEffect?.let {
            it.downloadEffect(CacheDir.VirBgEffectCache, manager.config.fileDownloadProvider!!, false)
        }
        BeautyLog.logInfo(TAG, "[downloadVirBgRes] bgEffectPath:$bgEffectPath bgEffect:$bgEffect effectPackType:$effectPackType")
        if (bgEffectPath == null) {
            return null
        }
        val segmentEffect = effectGroup.emoticonsList.firstOrNull {
            it.parseSpecialEffectsPackType() == SpecialEffectsPackType.segment_keying
        }
        val segmentEffectPath = segmentEffect?.let {
            it.downloadEffect(CacheDir.VirBgEffectCache, manager.config.fileDownloadProvider!!, false)
        }
        BeautyLog.logInfo(TAG, "[downloadVirBgRes] segmentEffectPath:$segmentEffectPath segmentEffect:$segmentEffect")
        // The effect paths are not returned. Only the background file path is returned, and only
        // after both effect downloads have produced a path.
        return if (segmentEffectPath != null) bgResFilePath else null
    }

    private suspend fun fetchPromotionListFromFile() {
        // A missing record becomes an empty list, so the wait in handleDialogTypePromotion still
        // ends.
        val list = repository.readPromotionList("default")
        LogUtils.logList("[fetchPromotionListFromFile] list:", TAG, list)
        if (list != null) {
            promotionListFlow.tryEmit(list)
        } else {
            promotionListFlow.tryEmit(ArrayList())
        }
    }

    /**
     * Appends the session's user id to the prefix, so each user gets a separate preferences key;
     * for example, user id 7 gives sp_key_promotion_panel_entry_pre_key_7.
     */
    private fun getPanelEntryPreKey(): String {
        return "sp_key_promotion_panel_entry_pre_key_" + manager.store.getStickerManager().getUserId()
    }

    private suspend fun handleDialogTypePromotion(noticeGroup: NoticeGroup) {
        BeautyLog.logInfo(TAG, "[handleDialogTypePromotion] firstOrNull mHasDonePromotionList start")
        // wait until the list of already shown promotions has been loaded
        promotionListFlow.firstOrNull { it != null }
        BeautyLog.logInfo(
            TAG,
            "[handleDialogTypePromotion] firstOrNull mHasDonePromotionList end mHasDonePromotionList:" + promotionListFlow.value
        )
        // Picks the first resource of noticeType 1 whose cache id is not in the shown list. The
        // log fallback fires only when noticeResources itself is null, because forEach returns
        // Unit and never null.
        val curDialogPromotion: NoticeResource? = run {
            val noticeResources = noticeGroup.noticeResources
            val doneList = promotionListFlow.value
            noticeResources?.filter { it?.noticeType == "1" }?.forEach { resource ->
                val cacheId = resource?.dialogPromotionCacheId
                if (doneList?.firstOrNull { cacheId == it.id } == null) {
                    return@run resource
                }
            } ?: BeautyLog.logInfo(TAG, "[findCurPromotionItem] list null")
            null
        }
        BeautyLog.logInfo(
            TAG,
            "[handleDialogTypePromotion] isAlreadyShowPromotionDialog:${PromotionDialogState.isAlreadyShowPromotionDialog} curDialogPromotion:$curDialogPromotion"
        )
        // The two launches run concurrently with no order between them, so checkPop may read the
        // shown list before or after the reload finishes.
        if (curDialogPromotion != null && !PromotionDialogState.isAlreadyShowPromotionDialog) {
            popDialogCheckJob = scope?.launch {
                fetchPromotionListFromFile()
            }
            popDialogJob = scope?.launch {
                val eventParam = checkPop(curDialogPromotion) ?: return@launch
                showPromotionDialog(fragmentHost.fragmentManager, eventParam, curDialogPromotion)
            }
        }
    }

    /**
     * Shows the promotion dialog for [eventParam] with the notice's popup image. A matting
     * promotion first downloads its background file and packs and is dropped when that fails. The
     * promotion is recorded as shown (in memory and in the per-user cache file) before the dialog
     * opens, so it pops at most once. Tapping the image routes a "use" event through
     * [dialogManager]: 2000 (use effect) to the effect component or 3000 to the matting component,
     * carrying the effect id and its group bid.
     */
    private suspend fun showPromotionDialog(
        fragmentManager: FragmentManager?,
        eventParam: PromotionEventParam,
        resource: NoticeResource
    ) {
        val fm = fragmentManager ?: run {
            BeautyLog.logWarn(TAG, "[showPromotionDialog] no fragmentManager, ignore!")
            return
        }
        if (eventParam.type == PromotionDialogType.MATTING && downloadVirBgRes(eventParam.effect) == null) {
            BeautyLog.logWarn(TAG, "[showPromotionDialog] matting resource not ready, ignore! $eventParam")
            return
        }
        val shown = promotionListFlow.value.orEmpty() + PromotionItem(resource.dialogPromotionCacheId)
        promotionListFlow.value = shown
        repository.savePromotionList("default", shown)
        val imageUrl = resource.popupUrl?.takeIf { it.isNotEmpty() } ?: eventParam.effect.thumb
        withContext(Dispatchers.Main) {
            if (PromotionDialogState.isAlreadyShowPromotionDialog) return@withContext
            PromotionDialogState.isAlreadyShowPromotionDialog = true
            BeautyLog.logInfo(TAG, "[showPromotionDialog] $eventParam imageUrl:$imageUrl")
            PromotionDialogFragment(
                statisticsReporter,
                PromotionServerEffect(eventParam.type, eventParam.groupBid, eventParam.effect),
                manager.store,
                imageUrl,
                onCloseCallback = null,
                onUseCallback = { usePromotion(fm, eventParam) }
            ).show(fm, "PromotionDialogFragment")
        }
    }

    /** Routes the "use" event of a tapped promotion to the component that owns its effect. */
    private fun usePromotion(fragmentManager: FragmentManager, eventParam: PromotionEventParam) {
        val cmd = if (eventParam.type == PromotionDialogType.MATTING) 3000 else 2000
        val params = JSONObject().apply {
            put("effectId", eventParam.effect.id)
            put("groupBid", eventParam.groupBid)
        }
        val param = EventParam(cmd, params).apply { this.fragmentManager = fragmentManager }
        BeautyLog.logInfo(TAG, "[usePromotion] $param")
        dialogManager.sendEvent(Event(cmd, param))
    }

    /**
     * A null id matches nothing, so the result is null; otherwise the first effect with an equal
     * id is returned.
     */
    private fun findEffect(group: EffectGroup, id: Int?): ServerEffect? {
        for (effect in group.emoticonsList) {
            if (id == null || effect.id != id) {
                continue
            }
            return effect
        }
        return null
    }

    /**
     * The report must run before updateNoticeResource clears noticeResourceFlow, because it takes
     * the resid from the current value. In the reverse order nothing would be reported.
     */
    fun cancelLoop() {
        BeautyLog.logWarn(TAG, "[cancelLoop]")
        loopJob?.cancel()
        loopJob = null

        // 上报入口显示时长
        reportPromotionEntry()

        updateNoticeResource(null, null, null, null)
    }

    fun initUserPromotionData() {
        BeautyLog.logInfo(TAG, "[initUserPromotionData]")

        // Cancelling the old scope stops the previous collector and any pending dialog launches
        // before the new scope replaces it.
        scope?.cancel()
        // SupervisorJob keeps one failed child from cancelling its siblings, and the exception
        // handler receives uncaught failures from children.
        scope = CoroutineScope(manager.scope.coroutineContext + Dispatchers.Default + SupervisorJob() + exceptionHandler)
        noticeResourceFlow.tryEmit(null)
        promotionEntryFlow.tryEmit(null)
        scope?.launch {
            manager.store.getCoreData().getNoticeResourceState().collect { notice ->
                // A null group, or noticeTypes other than 1, is ignored.
                if (notice?.noticeTypes == "1") {
                    handleDialogTypePromotion(notice)
                }
            }
        }
        scope?.launch { fetchPromotionListFromFile() }
    }

    private fun isMattingInBlackList(): Boolean {
        val blackList = manager.provider.getPublessConfigManager().getBlackListFlow().value
        LogUtils.logList("isMattingInBlackList blackList:", TAG, blackList)
        // A null sort state counts as not blacklisted.
        return blackList?.contains("matting") ?: false
    }

    /**
     * Reruns dialog handling on the notice value current at the time of the call, without waiting
     * for a new emission.
     */
    fun parsePromotionData() {
        BeautyLog.logInfo(TAG, "[parsePromotionData] start")

        scope?.launch {
            manager.store.getCoreData().getNoticeResourceState().value?.let { handleDialogTypePromotion(it) }
        }
    }

    // Reports how long the promotion entry of the current notice resource was shown
    fun reportPromotionEntry() {
        // With no current notice resource there is no key to look up, so nothing is reported.
        noticeResourceFlow.value?.let {
            val resid = it.resid
            // The entry is removed while the map is locked, so each key is reported at most once
            // even if two callers race. For example, resid 42 uses the key promotion_42.
            synchronized(statisticsReporter.reportEntities) {
                val key = "promotion_$resid"
                val reportEntity = statisticsReporter.reportEntities.remove(key)
                BeautyLog.logInfo("PromotionStatisticsReport", "reportPromotionEntry: $key, reportEntity=$reportEntity")
                if (reportEntity != null) {
                    val effect = reportEntity.serverEffect
                    val type = reportEntity.type
                    val currentTimeMillis = System.currentTimeMillis()
                    val startTime = reportEntity.startTime
                    BeautyLog.logInfo(
                        "[statistics-report]",
                        "reportPromotionEntry type:$type,  curTime=$currentTimeMillis s startTime=$startTime s effect=$effect"
                    )
                    // end_time is the moment of this call in epoch milliseconds, taken from
                    // System.currentTimeMillis; bgn_time is the start time stored in the removed
                    // record.
                    statisticsReporter.reportProvider.reportEvent(
                        "60134705", "n2212", mapOf(
                            "spec_eft_mde_type" to type,
                            "bgn_time" to startTime.toString(),
                            "end_time" to currentTimeMillis.toString(),
                            "spec_eft_id" to effect.id.toString(),
                            "adj_item_name" to NameFormatter.format(effect.name)
                        )
                    )
                }
            }

            BeautyLog.logInfo(TAG, "reportPromotionEntry noticeResource:$it")
        } ?: run {
            BeautyLog.logInfo(TAG, "reportPromotionEntry ignore value null")
        }
    }

    fun reset() {
        BeautyLog.logInfo(TAG, "[reset]")

        // Cancelling the scope also cancels the pop jobs launched in it; the explicit cancels
        // below then drop the references.
        scope?.cancel()
        scope = null
        // Runs after the scope is cancelled, so the display-time report and the flow reset still
        // happen even though no coroutine can start anymore.
        cancelLoop()
        BeautyLog.logWarn(TAG, "[cancelPopDialog]")
        popDialogJob?.cancel()
        popDialogJob = null
        popDialogCheckJob?.cancel()
        popDialogCheckJob = null
    }

    /**
     * Entry info is built only when both a resource and a type are given, so cancelLoop's all-null
     * call clears both flows.
     */
    private fun updateNoticeResource(noticeResource: NoticeResource?, groupBid: String?, type: PromotionEntryType?, serverEffect: ServerEffect?) {
        BeautyLog.logInfo(TAG, "[updateNoticeResource] noticeResource:$noticeResource, groupBid:$groupBid type:$type serverEffect:$serverEffect")
        noticeResourceFlow.tryEmit(noticeResource)
        promotionEntryFlow.tryEmit((if (noticeResource != null && type != null) {
            PromotionInfo(groupBid, noticeResource.resid, type, serverEffect)
        } else {
            null
        }))
    }

}
