/*
 * Adds no members of its own: it passes the beauty config, channel data source, channel config and
 * listener invoker unchanged to AbsOvoEffectRequest, which supplies all behavior.
 */
package unnamed

import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.core.data.ListenerInvoker
import tv.athena.live.beauty.core.data.impl.AbsOvoEffectRequest

class LiveBeautyChannelData(
  liveBeautyConfig: ILiveBeautyConfig,
  channelDataSource: IChannelDataSource,
  channelConfig: IChannelConfig,
  listenerInvoker: ListenerInvoker
) : AbsOvoEffectRequest(liveBeautyConfig, channelDataSource, channelConfig, listenerInvoker)
