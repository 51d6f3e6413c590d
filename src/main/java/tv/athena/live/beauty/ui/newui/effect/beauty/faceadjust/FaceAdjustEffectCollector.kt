/*
 * Maps each FaceAdjustData emission onto the fragment's list adapter. It sets the skin-group and
 * detail-face flags, replaces the face items with one FaceEffectItem per simple effect, passes the
 * detail, skin-group and topic lists to the fragment, and then reloads the simple-icon cache. The
 * collector keeps no state of its own: everything it writes lives in the fragment's adapter and in
 * FaceSimpleIconCacheManage.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector

import com.yy.yycampro.home.main.beauty.user.BeautyLogger
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust.FaceAdjustData
import tv.athena.live.beauty.ui.newui.utils.fragmentScope
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Collector for the face-adjust effect data: binds the simple/detail/skin lists from
 * FaceAdjustData into the adapter and reloads the simple face icon cache.
 */
internal class FaceAdjustEffectCollector(
    private val fragment: FaceAdjustEffectFragment
) : FlowCollector<FaceAdjustData> {

    override suspend fun emit(value: FaceAdjustData) {
        val curSimpleFaceEffectList = value.simpleEffects
        val curDetailFaceEffectList = value.detailEffects
        val skinBeautyEffectGroupList = value.skinGroupEffects
        LogWrapper.d(
            "FaceAdjustEffectFragment",
            "[faceAdjustEffectDataFlow] curSimpleFaceEffectList:$curSimpleFaceEffectList"
        )

        // A null list and an empty list both give false, because null?.isNotEmpty() is null and
        // falls back through the elvis operator.
        fragment.adapter.showSkinGroup = skinBeautyEffectGroupList?.isNotEmpty() ?: false
        BeautyLogger.logFlag("set hasSkinItems=", "FaceAdjustListAdapter", fragment.adapter.showSkinGroup)

        fragment.adapter.hasDetailFaceItems = curDetailFaceEffectList?.isNotEmpty() ?: false
        BeautyLogger.logFlag("set hasDetailFaceItems=", "FaceAdjustListAdapter", fragment.adapter.hasDetailFaceItems)

        // Items keep the order of simpleEffects. A null list still reaches setFaceItems as an
        // empty list.
        val items = mutableListOf<IFaceItem.FaceEffectItem>()
        curSimpleFaceEffectList?.forEach { items.add(IFaceItem.FaceEffectItem(it)) }
        fragment.adapter.setFaceItems(items)

        LogWrapper.d(
            "FaceAdjustEffectFragment",
            "[faceAdjustEffectDataFlow] skinBeautyEffectGroupList:$skinBeautyEffectGroupList"
        )
        BeautyLogger.logList("[faceAdjustEffectDataFlow] curDetailFaceEffectList:", "FaceAdjustEffectFragment", curDetailFaceEffectList)

        // The lists are forwarded exactly as received, nulls included.
        fragment.setFaceTopicList(curDetailFaceEffectList, skinBeautyEffectGroupList, value.topicEffects)

        val faceViewModel = fragment.faceViewModel
        // With no view model there is no icon source, so the cache keeps its old entries.
        if (faceViewModel != null) {
            val scope = fragment.fragmentScope()
            // Drop previously cached icons before loading the new list
            LogWrapper.d("FaceSimpleIconCacheManage", "[clear]")
            // iconCache is reached through FaceSimpleIconCacheManage rather than the fragment, so
            // clearing it affects every reader of that cache.
            FaceSimpleIconCacheManage.iconCache.clear()
            // The scope comes from the fragment, so loading runs in that scope. The simple list
            // may be null here.
            FaceSimpleIconCacheManage.load(scope, fragment, faceViewModel.effectSource.dataProvider.getIconSource(), curSimpleFaceEffectList)
        }
    }
}
