package unnamed

/** The beauty kit's channel info service. */
typealias BeautyChannelInfo = IBeautyChannelInfo
