/*
 * For each emitted topic name, selects the face item whose server effect has that name, then
 * resets the stored server choice to an empty string.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.utils.LogWrapper

internal class TopicListCollector(
    private val list: List<IFaceItem>,
    private val fragment: FaceAdjustEffectFragment
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val lastServerChooseParam = value
        // An empty string means no pending choice. This also skips the empty value written back
        // below.
        if (lastServerChooseParam.isEmpty()) {
            return
        }
        LogWrapper.d(
            "FaceAdjustEffectFragment",
            "[setFaceTopicList][collectWhenStarted] lastServerChooseParam=$lastServerChooseParam"
        )
        // The first match wins. With no match, the stored parameter is left unchanged.
        val lastServerChooseEffect =
            list.firstOrNull { it.getServerEffect().topicName == lastServerChooseParam }

        if (lastServerChooseEffect != null) {
            fragment.faceViewModel?.selectServerEffect(lastServerChooseEffect.getServerEffect())

            // Clearing after selecting keeps the same choice from being applied again.
            fragment.faceViewModel?.repository?.setServerChooseParam("")
        }
    }
}
