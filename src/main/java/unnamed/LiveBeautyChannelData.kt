/*
 * Adds no members of its own: it passes the beauty config, uid source, channel config and publess
 * config manager unchanged to AbsOvoEffectRequest, which supplies all behavior.
 */
package unnamed

import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.data.PublessConfigManager
import tv.athena.live.beauty.core.data.impl.AbsOvoEffectRequest

class LiveBeautyChannelData(
  liveBeautyConfig: ILiveBeautyConfig,
  uidProvider: StateSource,
  channelConfig: BeautyConfigBase,
  publessConfigManager: PublessConfigManager
) : AbsOvoEffectRequest(liveBeautyConfig, uidProvider, channelConfig, publessConfigManager)
