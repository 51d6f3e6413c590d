package unnamed

/** What an effect renderer registers with its engine through setFrameListener: the context listener. */
typealias FrameListener = OfContextLifecycleListener
