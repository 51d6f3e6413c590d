package unnamed

import tv.athena.live.beauty.core.bean.EffectPack

/** One effect package to download and the cache folder it goes to. */
data class BeautyEffectKey(val cacheType: CacheDir, val pack: EffectPack)
