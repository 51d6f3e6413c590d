/*
 * Collects a flow of optional state flows, handing each value to an OpacityTopicJobCollector that
 * replaces the job stored in ref.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.jvm.internal.Ref

suspend fun Flow<MutableStateFlow<*>?>.collectOpacityTopicJob(
    ref: Ref.ObjectRef<Job?>,
    fragment: FaceAdjustEffectFragment
) {
    collect(OpacityTopicJobCollector(ref, fragment))
}
