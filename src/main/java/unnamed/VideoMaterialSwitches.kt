/*
 * Audio and preview switches of video materials, set from the debug page: whether stream players
 * output sound, whether their sound is mixed into the engine, the five DSP stages of the material
 * audio path, and whether materials show in the local preview.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

object VideoMaterialSwitches {
    @Volatile var outputEnabled = false
    val audioEnabled get() = outputEnabled
    @Volatile var thunderMixEnabled = true

    @Volatile var firstDspStage = true
    @Volatile var secondDspStage = true
    @Volatile var thirdDspStage = true
    @Volatile var fourthDspStage = true
    @Volatile var fifthDspStage = true

    val localPreviewState = MutableStateFlow(false)
    fun isPreviewConfigured() = localPreviewState.value

    /** Draws debug borders around material views. */
    @Volatile var debugEnabled = false
}
