package tv.athena.live.beauty.api

import android.content.Context
import tv.athena.live.beauty.core.api.ILogDelegate
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.cache.CacheClearStrategy

/**
 * Measures and clears the beauty effect cache without a running beauty service.
 */
interface ILiveBeautyCacheService {
    suspend fun clearBeautyCache(context: Context, beautyMode: BeautyMode, cacheClearStrategy: CacheClearStrategy): Int

    suspend fun getCanDeleteCacheSizeInBytes(context: Context, beautyMode: BeautyMode): Long?

    fun setLogDelegate(logDelegate: ILogDelegate)
}
