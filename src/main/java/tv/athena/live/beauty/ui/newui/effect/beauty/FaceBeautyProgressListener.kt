/*
 * Seek-bar progress callback that launches updateFaceBeautyProgress in the fragment's scope with
 * launchWhenResumed, passing the raw progress through.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.ui.newui.utils.fragmentScope

internal class FaceBeautyProgressListener(
    private val fragment: BeautyEffectViewPageFragment,
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        fragmentScope(fragment).launchWhenResumed {
            updateFaceBeautyProgress(fragment, progress)
        }
    }
}
