package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.BeautyList
import unnamed.EmptyBeautyList
import unnamed.ServerEffectFactory

/**
 * The local fallback beauty list and face effect; like DefaultEffectConfig they are empty, since
 * no default effect package ships with this app.
 */
object DefaultBeautyDataHelper {
    val basicBeautySimpleEffectD0: BeautyList get() = EmptyBeautyList.EMPTY
    val simpleFaceEffectD0: ServerEffect get() = ServerEffectFactory.createDefault()
}
