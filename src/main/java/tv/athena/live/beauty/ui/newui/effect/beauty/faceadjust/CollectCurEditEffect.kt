package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow

/**
 * 收集当前编辑的特效
 */
suspend fun Flow<Any?>.collectCurEditEffect(fragment: FaceAdjustEffectFragment) =
    collect(CurEditEffectCollector<Any?>(fragment))
