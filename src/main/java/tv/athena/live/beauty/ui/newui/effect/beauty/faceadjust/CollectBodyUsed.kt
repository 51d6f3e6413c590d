package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow

/**
 * 收集体型的专题是否被使用
 */
suspend fun Flow<Any?>.collectBodyUsed(fragment: FaceAdjustEffectFragment) = collect(BodyUsedCollector<Any?>(fragment))
