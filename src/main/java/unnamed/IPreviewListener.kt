package unnamed

/** The camera service hears preview start and stop as the thunder engine's preview listener. */
typealias IPreviewListener = PreviewListener
