package unnamed

/** The channel config installed when special behavior control info arrives: the default beauty config. */
typealias DefaultChannelConfig = DefaultBeautyConfig
