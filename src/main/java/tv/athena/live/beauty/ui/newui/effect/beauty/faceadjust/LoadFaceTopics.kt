/*
 * Loads face topics through the face view model, if one exists.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

internal suspend fun FaceAdjustEffectFragment.loadFaceTopics() {
    faceViewModel?.loadFaceTopics()
}
