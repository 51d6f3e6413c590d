/*
 * Exposes ILiveBeautyConfig flags as BeautyRuntimeInfo, reading the config again on every access.
 */
package unnamed

import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyEnv

/** 将 ILiveBeautyConfig 适配为 BeautyRuntimeInfo。 */
class BeautyConfigAdapter(
    val config: ILiveBeautyConfig,
) : BeautyRuntimeInfo {
    /**
     * True only when config.env is a BeautyEnv.b.
     */
    override val isTestEnv: Boolean get() = config.env is BeautyEnv.b
    override val isDebuggable: Boolean get() = config.isDebuggable
    override val isDevelopingPackage: Boolean get() = config.isDevelopingPackage
}
