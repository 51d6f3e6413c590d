package unnamed

/** The component framework logs through LogUtil. */
typealias ComponentLog = LogUtil
