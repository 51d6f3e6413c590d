/*
 * Builds the same three-group default list as DefaultBeautyListsInit (face, eye and other, one
 * ServerEffect per group), but spells the face key ThinfaceIntensity and the eye key
 * BigSmallEyeIntensity. Titles and group names are read from string resources on each call, and a
 * new ArrayList is returned every time.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.ResourceUtils

internal object DefaultBeautyListsOldInit : () -> ArrayList<EffectGroup> {
    override fun invoke(): ArrayList<EffectGroup> {
        val list: ArrayList<EffectGroup> = arrayListOf()
        val faceGroupName = ResourceUtils.getString(2131886787)
        val faceItems: ArrayList<ServerEffect> = arrayListOf()
        faceItems.add(
            ServerEffect(
                -60749, 0, "", "", "", "", "", ResourceUtils.getString(2131886786), "", "", "", "", 3, "",
                "ThinfaceIntensity", false, 2131231112, 2131231113, "", useType = 0
            )
        )
        val face = EffectGroup(0, "face", faceGroupName, null, "", "", "face", null, null, faceItems)
        val eyeGroupName = ResourceUtils.getString(2131886785)
        val eyeItems: ArrayList<ServerEffect> = arrayListOf()
        // This is the same id as the eye item in DefaultBeautyListsInit; only the parameter key
        // differs.
        eyeItems.add(
            ServerEffect(
                -60733, 0, "", "", "", "", "", ResourceUtils.getString(2131886784), "", "", "", "", 3, "",
                "BigSmallEyeIntensity", false, 2131231108, 2131231109, "", useType = 0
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
        // Groups are appended in a fixed order: face, eye, other. The item under other, key
        // ThinNoseIntensity, is identical in both default lists.
        list.add(face)
        list.add(eye)
        list.add(otherNode)
        return list
    }
}
