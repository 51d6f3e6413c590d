package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow

/**
 * 收集专题是否被使用
 */
suspend fun Flow<Any?>.collectTopicUsed(fragment: FaceAdjustEffectFragment) = collect(TopicUsedCollector<Any?>(fragment))
