/*
 * Keeps the channel config and two host callbacks of one beauty session in mutable fields. The
 * config starts as the constructor value, and setChannelConfig replaces it after logging the new
 * value. Each callback is null until its setter runs, and the statistics callback can be set back
 * to null.
 */
package tv.athena.live.beauty.core

import tv.athena.live.beauty.core.api.IEffectApplyStatisticsCallback
import unnamed.BeautyConfigBase
import unnamed.BeautyLog
import unnamed.OldDataMigrationProvider

/**
 * The channel side of one beauty session: the channel config in force and the callbacks the host
 * registers through LiveBeautyService.
 */
class LiveBeautyKitCommonDataService(private var config: BeautyConfigBase) {

    private var effectApplyStatisticsCallback: IEffectApplyStatisticsCallback? = null

    private var oldDataMigrationProvider: OldDataMigrationProvider? = null

    /**
     * Reads the field on each access, so a later setChannelConfig shows through to every caller.
     */
    val channelConfig: BeautyConfigBase get() = config

    fun setChannelConfig(channelConfig: BeautyConfigBase) {
        BeautyLog.logInfo("CommonDataService", "[setChannelConfig] $channelConfig")
        config = channelConfig
    }

    fun getEffectApplyStatisticsCallback(): IEffectApplyStatisticsCallback? = effectApplyStatisticsCallback

    fun setEffectApplyStatisticsCallback(callback: IEffectApplyStatisticsCallback?) {
        effectApplyStatisticsCallback = callback
    }

    fun getOldDataMigrationProvider(): OldDataMigrationProvider? = oldDataMigrationProvider

    fun setOldDataMigrationProvider(provider: OldDataMigrationProvider) {
        oldDataMigrationProvider = provider
    }
}
