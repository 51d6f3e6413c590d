/*
 * Keeps the app's current membership state and reacts when it changes. queryVipInfo fetches the
 * status over HTTP, and parseVipInfo and its helpers turn the JSON into a VipInfo. The result is
 * stored in mVipInfo, published on mVipInfoFlow and summarised as -1, 0 or 1 on mVipState. Each
 * new VipInfo passes through updateVipInfo to doOnVipInfoChanged. For a user without free access,
 * that lowers capture resolution and frame rate and trims the selected resource-library items,
 * first waiting for any connected live session to end. init must run to register the push notice
 * and follow uid changes; each push triggers a refresh and a web notification, and
 * showVipGuideDialog opens the paywall page.
 */
package com.yy.yycampro.home.impl.vip

import android.net.Uri
import android.os.SystemClock

import androidx.fragment.app.FragmentActivity

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.lpfm2.live.membership.domain.promotion.nano.Lpfm2LiveMembershipClient
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.SimpleItem
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.api.vip.DurationType
import com.yy.yycampro.baselib.api.vip.IVipService
import com.yy.yycampro.baselib.api.vip.MembershipDomain
import com.yy.yycampro.baselib.api.vip.MembershipStatus
import com.yy.yycampro.baselib.api.vip.MembershipType
import com.yy.yycampro.baselib.api.vip.RequestDomain
import com.yy.yycampro.baselib.api.vip.SourceType
import com.yy.yycampro.baselib.api.vip.Stage
import com.yy.yycampro.baselib.api.vip.UserType
import com.yy.yycampro.baselib.api.vip.VipTrialStatus
import com.yy.yycampro.baselib.api.vip.WindowRole
import com.yy.yycampro.baselib.framework.webview.NativeToWebNotify
import com.yy.yycampro.baselib.framework.webview.WebViewFullScreenDialogFragment
import com.yy.yycampro.baselib.utils.LanguageUtil
import com.yy.yycampro.baselib.utils.pb.PbService
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.bottom.VideoFPS
import com.yy.yycampro.home.main.ui.bottom.VideoResolution
import com.yy.yycampro.home.main.ui.startway.ALlLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo

import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

import org.json.JSONException
import org.json.JSONObject

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog

import unnamed.ActivityTracker
import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.CommonPrefs
import unnamed.CoroutineScopes
import unnamed.DispatchFunction
import unnamed.MembershipWindow
import unnamed.MetricsReportUtils
import unnamed.ServerUrls2
import unnamed.TextUtils2
import unnamed.UserStage
import unnamed.VipGlobalLimitFreeInfo
import unnamed.VipInfo
import unnamed.VipTrialInfo

/**
 * @Description: Vip Service 实现
 *
 */
@ServiceRegister(serviceInterface = IVipService::class)
class VipServiceImpl : IVipService {


    /**
     * Holds the last successfully parsed info. clearVip resets it to an empty VipInfo while
     * mVipInfoFlow goes back to null, so the two differ after a clear.
     */
    private var mVipInfo: VipInfo = VipInfo()

    /**
     * Summary state: -1 before any successful query or after clearVip, 1 when the parsed info has
     * free access, 0 otherwise. isVip reads it.
     */
    private var mVipState = MutableStateFlow(-1)

    /**
     * Holds the published info. Null means no answer yet or cleared, which
     * shouldDowngradeForNonVip treats as no reason to downgrade. downgradeBeforeStartLiveIfNotVip
     * reads its current value.
     */
    private var mVipInfoFlow = MutableStateFlow<VipInfo?>(null)

    /**
     * At most one waiting job, which performs the downgrade once a live session ends.
     * doOnVipInfoChanged reuses it while it is active and cancels it as soon as a downgrade is no
     * longer needed.
     */
    private var pendingLiveEndDowngradeJob: Job? = null


    /**
     * Starts at -1 and is handed out by getUserStateFlow as the mutable flow itself, not as a
     * read-only view.
     */
    private var mUserState = MutableStateFlow<Int>(-1)

    /**
     * Message instance passed to PbService.register together with the notice callback.
     */
    private val vipBroadCast = Lpfm2LiveMembershipClient.MembershipNoticeUnicast()

    /**
     * Returns to the startup state. Trace: updateVipInfo(null) emits null, then
     * doOnVipInfoChanged(null) finds no reason to downgrade and cancels any job still waiting for
     * the live session to end.
     */
    fun clearVip(){
        KLog.i(TAG,"clear Vip")

        mVipInfo = VipInfo()
        updateVipInfo(null)
        updateVipState(-1)
    }

    /**
     * Runs on the main scope after each emit from updateVipInfo.
     */
    private fun doOnVipInfoChanged(vipInfo: VipInfo?) {

        // When no downgrade is needed (info missing, free access, or an unclaimed trial), any
        // delayed downgrade pending from an earlier value is dropped, so it cannot fire after the
        // user qualifies.
        if (!shouldDowngradeForNonVip(vipInfo)) {
            KLog.i(TAG,"doOnVipInfoChanged return")
            pendingLiveEndDowngradeJob?.cancel()
            pendingLiveEndDowngradeJob = null
            return
        }
        val allLiveState =
            StartModeRepo.instance.allLiveState.value


        // A connected live session is never changed while it runs; instead a single job waits for
        // the state to become Disconnect or ConnectError. Every other state downgrades at once.
        if (allLiveState == ALlLiveState.Connected) {
            KLog.i(TAG, "doOnVipInfoChanged skip downgrade: living")
            val pending = pendingLiveEndDowngradeJob
            // Repeated changes during a live session keep the first waiting job instead of
            // stacking several.
            if (pending != null && pending.isActive) {
                KLog.i(TAG, "doOnVipInfoChanged: live-end downgrade job already pending")
                return
            }
            pendingLiveEndDowngradeJob = CoroutineScopes.mainScope.launch {
                // first suspends until a matching state arrives. Cancelling the job, as happens
                // when the user qualifies again, ends the wait without downgrading.
                StartModeRepo.instance.allLiveState.first { state ->
                    state == ALlLiveState.Disconnect || state == ALlLiveState.ConnectError
                }
                KLog.i(TAG, "doOnVipInfoChanged: live ended, do delayed downgrade")
                // Re-checks mVipInfoFlow.value at this point, so the decision uses the info
                // current when the session ends, not when the job started.
                downgradeBeforeStartLiveIfNotVip()
            }

        } else {
            downgradeBeforeStartLiveIfNotVip()
        }

    }

    /**
     * Caps the stored and live capture settings. Example: 1080P at 60 fps becomes 720P at 30 fps,
     * both keys are written, and setVideoCaptureParameters gets the 720P width and height with 30.
     * 720P at 30 fps changes nothing and makes no calls.
     */
    private fun downResolutionFps() {
        // Without a preferences instance, nothing is read or changed.
        val pi = CommonPrefs.getInstance() ?: return

        val resolution: VideoResolution =
            VideoResolution.findByValue(pi.getInt("SP_VIDEO_RESOLUTION", -1))
        val fps: VideoFPS =
            VideoFPS.fromValue(pi.getInt("SP_VIDEO_FPS", -1))
        val targetResolution =
            when (resolution) {
                VideoResolution.RESOLUTION_4K,
                VideoResolution.RESOLUTION_1080P -> VideoResolution.RESOLUTION_720P

                else -> resolution
            }
        val targetFps = when (fps) {
            VideoFPS.FPS_60 -> VideoFPS.FPS_30
            else -> fps
        }
        // Only keys that actually change are rewritten, and setVideoCaptureParameters is called
        // only when at least one of them changed.
        if (targetResolution != resolution || targetFps != fps) {
            if (targetResolution != resolution) {
                pi.putInt(
                    "SP_VIDEO_RESOLUTION",
                    targetResolution.value
                )
            }
            if (targetFps != fps) {
                pi.putInt(
                    "SP_VIDEO_FPS",
                    targetFps.value
                )
            }

            // If the IThunderApi service is not found, res is null and only the log records it;
            // the stored preferences have already been updated by then.
            val res = AxisCenter.serviceLookup.getService(IThunderApi::class.java)
                ?.setVideoCaptureParameters(
                    targetResolution.w,
                    targetResolution.h,
                    targetFps.value,
                    4000
                )
            KLog.i(
                TAG,
                "doOnVipInfoChanged downgrade video format: resolution " + resolution.value + "->" + targetResolution.value +
                    ", fps " + fps.value + "->" + targetFps.value + ", result=" + res
            )

        }

    }

    /**
     * Trims the resource-library selection: every widget is unselected and, among the other types,
     * only the last entry in currentUseItemList stays. Example: [widget W, text T, image I]
     * unselects W and T and keeps I; [widget W] unselects only W.
     */
    private fun downResourceLibrary() {
        val resourceLibraryService =
            AxisCenter.serviceLookup.getService(IResourceLibraryService::class.java) ?: return
        val selectedItems = resourceLibraryService.getCurrentUseItemList()
        if (selectedItems.isEmpty()) {
            return
        }
        // 1. widget 全部清掉
        // 2. 在 text/image/video/audio 里，只保留最后选择的那一个

        val widgetSelectedItems =
            selectedItems.filter { it.type == ResourceType.WidgetType.value }

        val nonWidgetSelectedItems =
            selectedItems.filter { it.type != ResourceType.WidgetType.value }


        // Chosen by list position. It is null when only widgets are selected, and then only
        // widgets are unselected.
        val itemToKeep = nonWidgetSelectedItems.lastOrNull()
        val refreshSelectedItems = mutableListOf<SimpleItem>()
        // 先把 widget 清掉，再保留最后一个资源
        refreshSelectedItems.addAll(widgetSelectedItems)
        if (itemToKeep != null) {
            // Entries are excluded by equality, so any entry equal to the kept item also stays
            // selected.
            refreshSelectedItems.addAll(nonWidgetSelectedItems.filter { it != itemToKeep })
        }

        // When there is nothing to unselect, such as a single non-widget item, the method ends
        // here with no log and no removal.
        if (refreshSelectedItems.isEmpty()) {
            return
        }

        // Full items are resolved before the unselect loop runs. Entries that match no list are
        // dropped by mapNotNull, so they are unselected but never passed to removeResourceItems.
        val downItems =
            refreshSelectedItems.mapNotNull { item ->
                findResourceItemBySimple(resourceLibraryService, item)
            }

        refreshSelectedItems.forEach { item ->
            resourceLibraryService.unselectItem(ResourceType.fromValue(item.type), item.id)
        }

        KLog.i(
            TAG,
            "downResourceLibrary unselect=${refreshSelectedItems.map { "${it.type}:${it.id}" }}, " +
                    "keep=${itemToKeep?.let { "${it.type}:${it.id}" }}"
        )
        if (downItems.isNotEmpty()) {
            // widget 和裁剪后的资源一起移除
            CoroutineScopes.mainScope.launch {
                // Runs on the main scope after this method has returned, so the method does not
                // wait for it.
                removeResourceItems(downItems)
            }
        }

    }

    /**
     * Removes the items from the resource library, one removeResourceItems call per resource type.
     */
    private fun removeResourceItems(items: List<ResourceItem>) {
        val resourceLibraryService =
            AxisCenter.serviceLookup.getService(IResourceLibraryService::class.java) ?: return
        items.groupBy { item ->
            when (item) {
                is ResourceItem.TextItem -> ResourceType.TextType
                is ResourceItem.ImageItem -> ResourceType.ImageType
                is ResourceItem.VideoItem -> ResourceType.VideoType
                is ResourceItem.AudioItem -> ResourceType.AudioType
                is ResourceItem.WidgetItem -> ResourceType.WidgetType
            }
        }.forEach { (type, group) ->
            resourceLibraryService.removeResourceItems(type, group)
        }
    }

    /**
     * Looks up the full item by id in the list for the entry's type. Widgets are searched in the
     * local list first and then in the remote one; null means no match anywhere.
     */
    private fun findResourceItemBySimple(
        resourceLibraryService: IResourceLibraryService,
        simpleItem: SimpleItem
    ): ResourceItem? {
        return when (ResourceType.fromValue(simpleItem.type)) {
            ResourceType.TextType -> resourceLibraryService.textItems
                .firstOrNull { it.id == simpleItem.id }

            ResourceType.ImageType -> resourceLibraryService.imageItems
                .firstOrNull { it.id == simpleItem.id }

            ResourceType.VideoType -> resourceLibraryService.videoItems
                .firstOrNull { it.id == simpleItem.id }

            ResourceType.AudioType -> resourceLibraryService.audioItems
                .firstOrNull { it.id == simpleItem.id }

            ResourceType.WidgetType -> {
                resourceLibraryService.widgetItems
                    .firstOrNull { it.id == simpleItem.id }
                    ?: resourceLibraryService.getRemoteWidgetItems()
                        .firstOrNull { it.id == simpleItem.id }
            }
        }
    }

    /**
     * Builds the multi-line dump logged after each successful parse: a base line, a three-line
     * block per membership window with its index, then user stage, global limit-free and trial.
     * The isVipAvailable label prints hasFreeAccess(); an empty window list prints <empty> and a
     * missing trial prints null.
     */
    private fun formatVipInfoForLog(vipInfo: VipInfo): String {
        val builder = StringBuilder()
        builder.appendLine("parse vip info:")
        builder.append("  base: uid=")
            .append(vipInfo.uid)
            .append(", requestDomain=")
            .append(vipInfo.requestDomain)
            .append(", serverTime=")
            .append(vipInfo.serverTime)
            .append(", isVipAvailable=")
            .append(vipInfo.hasFreeAccess())
            .appendLine()
        builder.appendLine("  membershipWindows:")
        if (vipInfo.membershipWindows.isEmpty()) {
            builder.appendLine("    <empty>")
        } else {
            vipInfo.membershipWindows.forEachIndexed { index, window ->
                builder.append("    [")
                    .append(index)
                    .append("] type=")
                    .append(window.type)
                    .append(", domain=")
                    .append(window.domain)
                    .append(", actionId=")
                    .append(window.actionId)
                    .append(", level=")
                    .append(window.levelName)
                    .append(", status=")
                    .append(window.status)
                    .append(", role=")
                    .append(window.role)
                    .appendLine()
                builder.append("        time: start=")
                    .append(window.startTime)
                    .append(", expire=")
                    .append(window.expireTime)
                    .append(", leftSeconds=")
                    .append(window.leftSeconds)
                    .appendLine()
                builder.append("        source: sourceType=")
                    .append(window.sourceType)
                    .append(", isCycle=")
                    .append(window.isCycle)
                    .append(", durationType=")
                    .append(window.durationType)
                    .append(", duration=")
                    .append(window.duration)
                    .append(", cycleFailed=")
                    .append(window.cycleFailed)
                    .append(", cyclePayChannel=")
                    .append(window.cyclePayChannel)
                    .appendLine()
            }
        }
        builder.append("  userStage: userType=")
            .append(vipInfo.userStage.userType)
            .append(", stage=")
            .append(vipInfo.userStage.stage)
            .append(", paidModeEnabled=")
            .append(vipInfo.userStage.paidModeEnabled)
            .append(", oldUserFeatureHit=")
            .append(vipInfo.userStage.oldUserFeatureHit)
            .appendLine()
        builder.append("             mobilePaidEffectiveTime=")
            .append(vipInfo.userStage.mobilePaidEffectiveTime)
            .append(", mobilePaidEffectiveTimeText=")
            .append(vipInfo.userStage.mobilePaidEffectiveTimeText)
            .append(", leftSeconds=")
            .append(vipInfo.userStage.leftSeconds)
            .append(", stageStartTime=")
            .append(vipInfo.userStage.stageStartTime)
            .append(", stageEndTime=")
            .append(vipInfo.userStage.stageEndTime)
            .appendLine()
        builder.append("  globalLimitFree: actionId=")
            .append(vipInfo.globalLimitFree.actionId)
            .append(", enabled=")
            .append(vipInfo.globalLimitFree.enabled)
            .append(", endTime=")
            .append(vipInfo.globalLimitFree.endTime)
            .append(", endTimeText=")
            .append(vipInfo.globalLimitFree.endTimeText)
            .append(", leftSeconds=")
            .append(vipInfo.globalLimitFree.leftSeconds)
            .appendLine()
        builder.append("  trial: ")
        vipInfo.trial?.let { trial ->
            builder.append("status=")
                .append(trial.trialStatus)
                .append(", userType=")
                .append(trial.userType)
                .append(", start=")
                .append(trial.trialStartTime)
                .append(", end=")
                .append(trial.trialEndTime)
                .append(", leftSeconds=")
                .append(trial.leftSeconds)
        } ?: builder.append("null")
        return builder.toString()
    }

    /**
     * True only when the body parses and its code is 0. A null or empty body, a missing code (read
     * as -1) or unparseable JSON all give false, and the last case is also logged.
     */
    fun isBusinessSuccess(response: String?): Boolean {
        if (response == null || response.isEmpty()) {
            return false
        }
        return try {
            JSONObject(response).optInt("code", -1) == 0
        } catch (e: Exception) {
            KLog.e(TAG, "parse claimTrial response error: response=$response", e)
            false
        }
    }

    /**
     * isNull is true both for a missing key and for JSON null. The caller therefore gets null
     * rather than optInt's 0 and can tell an absent value from an explicit 0.
     */
    private fun JSONObject.optNullableInt(name: String): Int? {
        if (isNull(name)) {
            return null
        }
        return optInt(name)
    }

    /**
     * A missing object yields a default VipGlobalLimitFreeInfo, and missing fields fall back to 0,
     * false or an empty string.
     */
    private fun parseGlobalLimitFree(jsonObject: JSONObject?): VipGlobalLimitFreeInfo {
        if (jsonObject == null) {
            return VipGlobalLimitFreeInfo()
        }
        val actionId = jsonObject.optInt("actionId", 0)
        val enabled = jsonObject.optBoolean("enabled", false)
        val endTime = jsonObject.optLong("endTime", 0L)
        val endTimeText = jsonObject.optString("endTimeText", "")
        val leftSeconds = jsonObject.optLong("leftSeconds", 0L)
        // The constructor order (actionId, endTime, leftSeconds, endTimeText, enabled) differs
        // from the read order above, so keep the positions in step if either one changes.
        return VipGlobalLimitFreeInfo(actionId, endTime, leftSeconds, endTimeText, enabled)
    }

    /**
     * Each string field is matched against its enum's value. Empty or unrecognised text maps to
     * UNKNOWN (NONE for role and source type) instead of failing.
     */
    private fun parseMembershipWindow(jsonObject: JSONObject): MembershipWindow {
        val domainValue = jsonObject.optString("domain", "")
        val domain = MembershipDomain.entries.firstOrNull { it.value == domainValue }
            ?: MembershipDomain.UNKNOWN
        val typeValue = jsonObject.optString("membershipType", "")
        val type = MembershipType.entries.firstOrNull { it.value == typeValue }
            ?: MembershipType.UNKNOWN
        val actionId = jsonObject.optInt("actionId", 0)
        val levelName = jsonObject.optString("levelName", "")
        val statusValue = jsonObject.optString("status", "")
        val status = MembershipStatus.entries.firstOrNull { it.value == statusValue }
            ?: MembershipStatus.UNKNOWN
        val roleValue = jsonObject.optString("windowRole", "")
        val role = WindowRole.entries.firstOrNull { it.value == roleValue }
            ?: WindowRole.NONE
        val startTime = jsonObject.optLong("startTime", 0L)
        val expireTime = jsonObject.optLong("expireTime", 0L)
        val leftSeconds = jsonObject.optLong("leftSeconds", 0L)
        val sourceTypeValue = jsonObject.optString("sourceType", "")
        val sourceType = SourceType.entries.firstOrNull { it.value == sourceTypeValue }
            ?: SourceType.NONE
        val isCycle = jsonObject.optInt("isCycle", 0)
        // durationType has three outcomes: absent or JSON null gives null, a number matching an
        // entry gives that entry, and any other number gives UNKNOWN. Example: a missing key leads
        // to null, while 7 with no matching entry leads to UNKNOWN.
        val durationTypeValue = jsonObject.optNullableInt("durationType")
        val durationType = if (durationTypeValue != null) {
            DurationType.entries.firstOrNull { it.value == durationTypeValue }
                ?: DurationType.UNKNOWN
        } else {
            null
        }
        val duration = jsonObject.optNullableInt("duration")
        val cycleFailed = jsonObject.optInt("cycleFailed", 0)
        val cyclePayChannel = jsonObject.optString("cyclePayChannel", "")
        return MembershipWindow(
            domain, type, actionId, levelName, status, role, startTime, expireTime, leftSeconds,
            sourceType, isCycle, durationType, duration, cycleFailed, cyclePayChannel
        )
    }

    /**
     * Unlike the other section parsers, this returns null for a missing trial object.
     * VipInfo.trial then stays null, and shouldDowngradeForNonVip does not see NOT_CLAIMED.
     */
    private fun parseTrial(jsonObject: JSONObject?): VipTrialInfo? {
        if (jsonObject == null) {
            return null
        }
        val statusValue = jsonObject.optString("trialStatus", "")
        val trialStatus = VipTrialStatus.entries.firstOrNull { it.value == statusValue }
            ?: VipTrialStatus.UNKNOWN
        val trialStartTime = jsonObject.optLong("trialStartTime", 0L)
        val trialEndTime = jsonObject.optLong("trialEndTime", 0L)
        val leftSeconds = jsonObject.optLong("leftSeconds", 0L)
        val userType = UserType.fromValue(jsonObject.optString("userType", ""))
        return VipTrialInfo(trialStatus, trialStartTime, trialEndTime, leftSeconds, userType)
    }

    /**
     * A missing user stage yields a default UserStage, and unknown stage text maps to
     * Stage.UNKNOWN.
     */
    private fun parseUserStage(jsonObject: JSONObject?): UserStage {
        if (jsonObject == null) {
            return UserStage()
        }
        val userType = UserType.fromValue(jsonObject.optString("userType", ""))
        val stageValue = jsonObject.optString("stage", "")
        val stage = Stage.entries.firstOrNull { it.value == stageValue } ?: Stage.UNKNOWN
        val mobilePaidEffectiveTime = jsonObject.optLong("mobilePaidEffectiveTime", 0L)
        val mobilePaidEffectiveTimeText = jsonObject.optString("mobilePaidEffectiveTimeText", "")
        val paidModeEnabled = jsonObject.optBoolean("paidModeEnabled", false)
        val oldUserFeatureHit = jsonObject.optBoolean("oldUserFeatureHit", false)
        val leftSeconds = jsonObject.optLong("leftSeconds", 0L)
        val stageStartTime = jsonObject.optLong("stageStartTime", 0L)
        val stageEndTime = jsonObject.optLong("stageEndTime", 0L)
        return UserStage(
            userType, stage, mobilePaidEffectiveTime, mobilePaidEffectiveTimeText, paidModeEnabled,
            oldUserFeatureHit, leftSeconds, stageStartTime, stageEndTime
        )
    }

    /**
     * Returns null for an empty string, a non-zero code, a missing data object or malformed JSON,
     * and the caller then keeps the previous info. Only JSONException is caught here.
     */
    private fun parseVipInfo(uid: Long, vipString: String): VipInfo? {
        if (vipString.isEmpty()) {
            return null
        }
        try {
            val json = JSONObject(vipString)
            // optInt without a default reads a missing code as 0, so a body without a code passes
            // this check.
            if (json.optInt("code") != 0) {
                return null
            }
            val data = json.optJSONObject("data") ?: return null
            val membershipWindows = ArrayList<MembershipWindow>()
            val array = data.optJSONArray("membershipWindows")
            val count = array?.length() ?: 0
            // Entries that are not JSON objects are skipped, so the list can end up shorter than
            // the array.
            for (i in 0 until count) {
                if (array != null) {
                    val windowJson = array.optJSONObject(i)
                    if (windowJson != null) {
                        membershipWindows.add(parseMembershipWindow(windowJson))
                    }
                }
            }
            val requestDomainValue = data.optString("requestDomain", "")
            val requestDomain = RequestDomain.entries.firstOrNull { it.value == requestDomainValue }
                ?: RequestDomain.UNKNOWN
            val userStage = parseUserStage(data.optJSONObject("userStage"))
            val globalLimitFree = parseGlobalLimitFree(data.optJSONObject("globalLimitFree"))
            val trial = parseTrial(data.optJSONObject("trial"))
            val serverTime = data.optLong("serverTime", 0L)
            val vipInfo = VipInfo(uid, requestDomain, membershipWindows, userStage, globalLimitFree, trial, serverTime)
            KLog.i(TAG, formatVipInfoForLog(vipInfo))
            return vipInfo
        } catch (e: JSONException) {
            KLog.e(TAG, "parse vip info error: ", e)
            return null
        }
    }

    /**
     * Performs one status request and, on a parsed answer, updates mVipInfo, the info flow and the
     * state flow. Any failure returns without touching them, leaving the previous values in place.
     * Each outcome is reported under memb/status/query/result with the elapsed time.
     */
    suspend fun queryVipInfo(uid: Long) {
        val params = HashMap<String, String>()
        params["country"] = LanguageUtil.getCountry()
        params["language"] = LanguageUtil.getLanguageCode()
        params["utc"] = LanguageUtil.getTimeZoneUtcOffset()
        params["hdid"] = HiidoSDK.instance().getHdidSync(AppContextHolder.getAppContext())
        params["platform"] = "1"
        params["actionId"] = "660003"
        val otp = AxisCenter.serviceLookup.getService(ILoginService::class.java)?.getOtp()
        val baseUrl = ServerUrls2.instance.vipStatusUrl
        // The ticket travels only in the URL; the debug log below prints baseUrl and params
        // without it.
        val url = baseUrl + "?ticket=" + otp
        // 日志中不输出 ticket
        KLog.d(TAG, "queryVipInfo: uid= " + uid + ", " + baseUrl + ", " + params)
        val body = JSONObject()
        val startTime = SystemClock.elapsedRealtime()
        val result = try {
            // Any exception, including the 10-second timeout, is reported as an http error and
            // ends the call.
            withTimeout(10000L) {
                QueryVipInfoRequest(url, body, params)()
            }
        } catch (e: Exception) {
            KLog.e(TAG, "queryVipInfo request error", e)
            MetricsReportUtils.reportReturnCode(
                SystemClock.elapsedRealtime() - startTime,
                "memb/status/query/result",
                "-1",
                hashMapOf("errorDomain" to "http", "errorCode" to "-1")
            )
            return
        }
        if (result.isSuccess) {
            MetricsReportUtils.reportReturnCodeWithDefaults(
                8,
                "memb/status/query/result",
                SystemClock.elapsedRealtime() - startTime,
                "0",
                null
            )
            // A successful result with a null body, or a body that parseVipInfo rejects, changes
            // nothing beyond the success metric already sent.
            val response = result.getOrNull()
            if (response != null) {
                KLog.i(TAG, "queryVip res = $response")
                val vipInfo = parseVipInfo(uid, response)
                if (vipInfo != null) {
                    // mVipInfo is set before the flows so that hasFreeAccess below reads the new
                    // value. The info flow is emitted on the main scope and the state flow on the
                    // io scope, so observers cannot rely on which of the two updates first.
                    mVipInfo = vipInfo
                    updateVipInfo(vipInfo)
                    if (mVipInfo.hasFreeAccess()) {
                        KLog.i(TAG, "VIP State set: 1")
                        updateVipState(1)
                    } else {
                        KLog.i(TAG, "VIP State set: 0")
                        updateVipState(0)
                    }
                }
            }
        } else {
            KLog.i(TAG, "queryVip error = $result")
            MetricsReportUtils.reportReturnCode(
                SystemClock.elapsedRealtime() - startTime,
                "memb/status/query/result",
                "-1",
                hashMapOf("errorDomain" to "business", "errorCode" to "-1")
            )
        }
    }

    /**
     * Connects push notices to handleVipBroadcast through PbService; init calls it once.
     */
    private fun registerVipBroadcast() {
        PbService.register(
            2036,
            1014,
            vipBroadCast,
            { DispatchFunction(this, 24).invoke(it) }
        )
    }

    /**
     * Each notice starts a refresh on the io scope and, without waiting for it, tells the web
     * layer with a JSON object whose action is MembershipNoticeUnicast.
     */
    private fun handleVipBroadcast(it: Lpfm2LiveMembershipClient.MembershipNoticeUnicast) {
        CoroutineScopes.ioScope.launch {
            RegisterVipBroadcastAction(this@VipServiceImpl)()
        }
        val action = JSONObject()
        action.put("action", "MembershipNoticeUnicast")
        NativeToWebNotify.notifyWeb(action.toString())

    }

    /**
     * Downgrade applies only when info is present, grants no free access and the trial is not
     * NOT_CLAIMED. Example: no free access with trial null or any other status gives true; the
     * same info with NOT_CLAIMED gives false.
     */
    private fun shouldDowngradeForNonVip(vipInfo: VipInfo?): Boolean {
        if (vipInfo == null) {
            // vip info 尚未返回时不主动降档
            return false
        }
        if (vipInfo.hasFreeAccess()) {
            return false
        }
        if (vipInfo.trial?.trialStatus == VipTrialStatus.NOT_CLAIMED) {
            KLog.i(TAG, "shouldDowngradeForNonVip false: trial is NOT_CLAIMED")
            return false
        }
        return true
    }

    /**
     * The emit and the downgrade check run in this order in one main-scope coroutine, so
     * doOnVipInfoChanged and the later downgradeBeforeStartLiveIfNotVip read the new value from
     * mVipInfoFlow.
     */
    private fun updateVipInfo(vipInfo: VipInfo?) {
        CoroutineScopes.mainScope.launch {
            mVipInfoFlow.emit(vipInfo)

            doOnVipInfoChanged(vipInfo)

        }
    }

    /**
     * Emitted asynchronously on the io scope, so isVip can still return the old value just after
     * this call.
     */
    private fun updateVipState(vipState: Int) {
        CoroutineScopes.ioScope.launch {
            mVipState.emit(vipState)
        }
    }


    companion object {
        const val TAG = "VipServiceImpl"

        /** A membership notice from PbService (DispatchFunction kind 24). */
        @JvmStatic
        fun onMembershipNotice(service: VipServiceImpl, notice: Lpfm2LiveMembershipClient.MembershipNoticeUnicast) =
            service.handleVipBroadcast(notice)
    }


    /**
     * Uses the uid at call time and does nothing when no login service is registered; the request
     * runs on the io scope.
     */
    override fun claimTrial() {
        val loginService = AxisCenter.serviceLookup.getService<ILoginService>(
            ILoginService::class.java
        )
        if (loginService != null) {
            val uid = loginService.getUid()
            CoroutineScopes.ioScope.launch {
                ClaimTrialCoroutine(uid, this@VipServiceImpl)()
            }
        }
    }

    /**
     * Public entry point before a live session starts, and the target of the delayed job. It
     * decides from mVipInfoFlow.value, not mVipInfo, so after clearVip it does nothing. Resolution
     * and fps are lowered before the resource selection is trimmed.
     */
    override fun downgradeBeforeStartLiveIfNotVip() {
        if (!shouldDowngradeForNonVip(mVipInfoFlow.value)) {
            return
        }

        KLog.i(
            TAG,
            "downgradeVideoFormatIfNotVip: not vip, downgrade resolution/fps before live"
        )
        downResolutionFps()
        downResourceLibrary()
    }

    override val userStateFlow: StateFlow<Int>
        get() = mUserState

    override val vipInfo: StateFlow<VipInfo?>
        get() = mVipInfoFlow.asStateFlow()

    override val vipState: StateFlow<Int>
        get() = mVipState.asStateFlow()

    /**
     * Registration and uid collection run in separate coroutines because collect suspends for as
     * long as uidFlow emits and would otherwise hold up registration. Without a login service or a
     * uidFlow, uid changes are not followed.
     */
    override fun init() {
        CoroutineScopes.ioScope.launch {
            registerVipBroadcast()
        }
        CoroutineScopes.ioScope.launch {
            val loginService =
                AxisCenter.serviceLookup.getService(
                    ILoginService::class.java
                ) ?: return@launch

            val uidFlow = loginService.getUidFlow() ?: return@launch

            uidFlow.collect(
                UidCollector(this@VipServiceImpl)
               )
        }

    }

    /**
     * True only for state 1; both -1 and 0 return false.
     */
    override fun isVip(): Boolean {
            return mVipState.value == 1
    }

    /**
     * Same pattern as claimTrial: it takes the uid at call time, does nothing without a login
     * service and runs the request on the io scope.
     */
    override fun queryVip() {
        val loginService = AxisCenter.serviceLookup.getService<ILoginService>(
            ILoginService::class.java
        )
        if (loginService != null) {
            val uid = loginService.getUid()
            CoroutineScopes.ioScope.launch {
                queryVipInfo(uid)
            }
        }
    }

    /**
     * Needs the current activity to be a FragmentActivity; otherwise it logs and returns. Example:
     * scene 3 in landscape appends scene=3 and isLandscape=1 to the paywall URL's query. The open
     * metric is sent before the dialog is shown, and any exception along the way is logged, not
     * thrown.
     */
    override fun showVipGuideDialog(scene: Int, isLandscape: Boolean) {
        try {
            val currentActivity = ActivityTracker.currentActivity as? FragmentActivity
            val fragmentManager = currentActivity?.supportFragmentManager
            if (fragmentManager == null) {
                KLog.e(
                    TAG,
                    "showVipGuideDialog skip: currentActivity is null or not FragmentActivity"
                )
                return
            }
            val url =
                Uri.parse(ServerUrls2.instance.paywallUrl)
                    .buildUpon()
                    .appendQueryParameter("scene", scene.toString())
                    .appendQueryParameter("isLandscape", if (isLandscape) "1" else "0")
                    .build()
                    .toString()
            MetricsReportUtils.reportReturnCodeWithDefaults(
                6,
                "memb/paywall/open",
                0L,
                null,
                hashMapOf("scene" to scene.toString(), "isHalf" to "false")
            )

            val fragment = WebViewFullScreenDialogFragment.getInstance(
                url,
                adaptLandscape = isLandscape
            )

            fragment.show(
                fragmentManager,
                "VipGuideDialogFragment"
            )

        } catch (e: Exception) {
            TextUtils2.logErrorWithMessage(e, "showVipGuideDialog error: ", TAG)
        }
    }

    /**
     * Sends a notice request on the io scope. The body's expireTime is the current time in
     * milliseconds, and the headers carry a fresh traceid built from a random UUID.
     */
    fun testForNotice(uid: Long) {

        val headers = HashMap<String, String>()
        headers["version"] = AppContextHolder.appTag
        headers["traceid"] = "CamPro_" + UUID.randomUUID()
        headers["country"] = LanguageUtil.getCountry()
        headers["language"] = LanguageUtil.getLanguageCode()
        headers["utc"] = LanguageUtil.getTimeZoneUtcOffset()
        headers["platform"] = "1"
        headers["actionId"] = "660003"
        headers["appid"] = "YOUR_APP_ID"

        val body = HashMap<String, String>()
        body["uid"] = uid.toString()
        body["memberLevel"] = "vip"
        body["expireTime"] = System.currentTimeMillis().toString()

        CoroutineScopes.ioScope.launch {
            TestForNoticeFetcher("https://membership-test.example/test/membership/notice", body, headers)()
        }
    }


}
