/*
 * Holds mutable local fallback beauty settings: four topic effects, current and old beauty lists,
 * and current and old default face effects. Every effect argument left out evaluates
 * ServerEffectFactory.createDefault() separately for each new instance, and the lists start as
 * EmptyBeautyList.EMPTY.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.ServerEffect

class BeautyLocalDefaultData(
    var localClearTopic: ServerEffect = ServerEffectFactory.createDefault(),
    var localPartLightServerEffect: ServerEffect = ServerEffectFactory.createDefault(),
    var localSkinTopic: ServerEffect = ServerEffectFactory.createDefault(),
    var localSoftOpacityTopic: ServerEffect = ServerEffectFactory.createDefault(),
    var defaultBeautyLists: BeautyList = EmptyBeautyList.EMPTY,
    var defaultBeautyListsOld: BeautyList = EmptyBeautyList.EMPTY,
    // 默认美型
    var localDefaultFace: ServerEffect = ServerEffectFactory.createDefault(),
    var localDefaultFaceOld: ServerEffect = ServerEffectFactory.createDefault(),
) {

    /**
     * Logs compact forms through toSimpleString and BeautyListFormatter instead of full object
     * dumps. A constructor field added later must be added here by hand.
     */
    override fun toString(): String {
        return "BeautyLocalDefaultData(" +
            "localClearTopic=${localClearTopic.toSimpleString()}, " +
            "localPartLightServerEffect=${localPartLightServerEffect.toSimpleString()}, " +
            "localSkinTopic=${localSkinTopic.toSimpleString()}, " +
            "localSoftOpacityTopic=${localSoftOpacityTopic.toSimpleString()}, " +
            "defaultBeautyLists=${BeautyListFormatter.format(defaultBeautyLists)}, " +
            "defaultBeautyListsOld=${BeautyListFormatter.format(defaultBeautyListsOld)}, " +
            "localDefaultFace=${localDefaultFace.toSimpleString()}, " +
            "localDefaultFaceOld=${localDefaultFaceOld.toSimpleString()}" +
            ")"
    }
}
