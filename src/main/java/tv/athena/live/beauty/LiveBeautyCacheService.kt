/*
 * Implements the cache service registered for ILiveBeautyCacheService: each call logs its
 * arguments through BeautyLog and then hands the work to LiveBeautyCacheHelper, returning the
 * helper's result unchanged. setLogDelegate replaces the delegate field on BeautyLog, which
 * LiveBeautyServiceFactory also writes.
 */
package tv.athena.live.beauty

import android.content.Context

import androidx.annotation.Keep

import tv.athena.annotation.ServiceRegister
import tv.athena.live.beauty.api.ILiveBeautyCacheService
import tv.athena.live.beauty.core.api.ILogDelegate
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.cache.CacheClearStrategy
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper

import unnamed.BeautyLog

@Keep
@ServiceRegister(serviceInterface = ILiveBeautyCacheService::class)
class LiveBeautyCacheService: ILiveBeautyCacheService {

    companion object {
        private const val TAG = "LiveBeautyCacheService"
    }

    /**
     * Suspends until the helper finishes and passes its Int result straight back.
     */
    override suspend fun clearBeautyCache(context: Context, beautyMode: BeautyMode, cacheClearStrategy: CacheClearStrategy): Int {
        BeautyLog.logInfo(TAG,
            "[clearBeautyCache] beautyMode:$beautyMode，cacheClearStrategy:$cacheClearStrategy")
        return LiveBeautyCacheHelper.clearBeautyCache(context, beautyMode, cacheClearStrategy)
    }

    override suspend fun getCanDeleteCacheSizeInBytes(context: Context, beautyMode: BeautyMode): Long? {
        BeautyLog.logInfo(TAG,
            "[getCanDeleteCacheSizeInBytes] beautyMode:$beautyMode")
        return LiveBeautyCacheHelper.getCanDeleteCacheSizeInBytes(context, beautyMode)
    }

    /**
     * The delegate is assigned before the log call, so that line is issued with the new delegate
     * in place; the factory writes the same field, so whichever runs last decides it.
     */
    override fun setLogDelegate(logDelegate: ILogDelegate) {
        BeautyLog.delegate = logDelegate
        BeautyLog.logInfo(TAG, "[setLogDelegate]")
    }
}
