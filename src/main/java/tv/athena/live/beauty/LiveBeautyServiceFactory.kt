/*
 * Builds LiveBeautyService instances from an ILiveBeautyConfig, first storing the config's log
 * delegate and application context in shared BeautyLog and BeautyModes fields, so those fields
 * follow the most recently built service.
 */
package tv.athena.live.beauty

import androidx.annotation.Keep

import tv.athena.annotation.ServiceRegister
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.api.ILiveBeautyServiceFactory
import tv.athena.live.beauty.core.api.ILiveBeautyConfig

import unnamed.BeautyLog
import unnamed.BeautyModes

@Keep
@ServiceRegister(serviceInterface = ILiveBeautyServiceFactory::class)
class LiveBeautyServiceFactory : ILiveBeautyServiceFactory {
    override fun createLiveBeautyService(config: ILiveBeautyConfig): ILiveBeautyService {
        BeautyLog.delegate = config.logDelegate
        // Stores the application context rather than the given context, so the shared field does
        // not keep an Activity alive.
        BeautyModes.applicationContext = config.context.applicationContext
        // Built after the shared fields are set, so anything it reads from them sees this config's
        // values.
        val service = LiveBeautyService(config)
        BeautyLog.logInfo("LiveBeautyServiceFactory", "createLiveBeautyService finish, config=$config")
        return service
    }
}
