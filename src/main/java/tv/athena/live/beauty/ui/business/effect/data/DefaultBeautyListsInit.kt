/*
 * Builds the default beauty list as three groups, face, eye and other, each holding one locally
 * defined ServerEffect. Group names and item titles are read from string resources on every call.
 * A new ArrayList is returned each time, so callers can change it without affecting later calls.
 * Each item carries a fixed negative id, a parameter key string and two further int ids.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.ResourceUtils

internal object DefaultBeautyListsInit : () -> ArrayList<EffectGroup> {
    override fun invoke(): ArrayList<EffectGroup> {
        val list: ArrayList<EffectGroup> = arrayListOf()
        val faceGroupName = ResourceUtils.getString(2131886787)
        val faceItems: ArrayList<ServerEffect> = arrayListOf()
        // The keys here are ThinFaceIntensity and EyeScaleIntensity. DefaultBeautyListsOldInit
        // uses the same ids with ThinfaceIntensity and BigSmallEyeIntensity, so the id alone does
        // not show which list an item came from.
        faceItems.add(
            ServerEffect(
                -60749, 0, "", "", "", "", "", ResourceUtils.getString(2131886786), "", "", "", "", 3, "",
                "ThinFaceIntensity", false, 2131231112, 2131231113, "", useType = 0
            )
        )
        val face = EffectGroup(0, "face", faceGroupName, null, "", "", "face", null, null, faceItems)
        val eyeGroupName = ResourceUtils.getString(2131886785)
        val eyeItems: ArrayList<ServerEffect> = arrayListOf()
        eyeItems.add(
            ServerEffect(
                -60733, 0, "", "", "", "", "", ResourceUtils.getString(2131886784), "", "", "", "", 3, "",
                "EyeScaleIntensity", false, 2131231108, 2131231109, "", useType = 0
            )
        )
        val eye = EffectGroup(0, "eye", eyeGroupName, null, "", "", "eye", null, null, eyeItems)
        val otherGroupName = ResourceUtils.getString(2131886796)
        val other: ArrayList<ServerEffect> = arrayListOf()
        other.add(
            ServerEffect(
                -60735, 0, "", "", "", "", "", ResourceUtils.getString(2131886795), "", "", "", "", 3, "",
                "ThinNoseIntensity", false, 2131231110, 2131231111, "", useType = 0
            )
        )
        val otherNode = EffectGroup(0, "other", otherGroupName, null, "", "", "other", null, null, other)
        list.add(face)
        list.add(eye)
        list.add(otherNode)
        return list
    }
}
