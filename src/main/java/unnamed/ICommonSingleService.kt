package unnamed

/** The beauty UI's process-wide common service (orientation, live state...), as the engine API hands it out. */
typealias ICommonSingleService = tv.athena.live.beauty.ui.bridge.CommonSingleService
