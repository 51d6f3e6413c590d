package unnamed

import tv.athena.live.beauty.core.bean.EffectPack

/**
 * 未下载的特效数据类
 * @param effectCacheType 缓存类型
 * @param pack 效果包
 */
data class BeautyUndownloadEffect(
    val effectCacheType: CacheDir,
    val pack: EffectPack
)
