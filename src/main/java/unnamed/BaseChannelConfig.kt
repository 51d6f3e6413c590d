package unnamed

/** A channel config that keeps the defaults except what it overrides. */
typealias BaseChannelConfig = DefaultBeautyConfig
