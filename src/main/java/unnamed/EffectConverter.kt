/*
 * Builds the EffectPack through which a server effect's resource (the first or second slot, named
 * by the given policy) is resolved and loaded.
 */
package unnamed

import tv.athena.live.beauty.core.bean.EffectPack
import tv.athena.live.beauty.core.bean.NamePolicy
import tv.athena.live.beauty.core.bean.PackSource
import tv.athena.live.beauty.core.tempdata.ServerEffect

internal object EffectConverter {
    fun toEffectPack(
        effect: ServerEffect,
        firstPack: PackSource = PackSource.PRIMARY,
        namePolicy: NamePolicy = NamePolicy.KEEP
    ) = EffectPack(effect, firstPack, namePolicy)

    fun convert(effect: ServerEffect) = toEffectPack(effect)
    fun toEffectBean(effect: ServerEffect) = toEffectPack(effect)
    fun convertWithPolicy(effect: ServerEffect, source: PackSource, namePolicy: NamePolicy) =
        toEffectPack(effect, source, namePolicy)
}
