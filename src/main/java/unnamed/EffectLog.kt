package unnamed

/** The effect renders log through the effect service's log (Logs) under these names. */
typealias EffectLog = Logs
typealias EffectLogger = Logs
