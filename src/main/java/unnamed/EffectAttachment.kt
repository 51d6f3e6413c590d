package unnamed

/** The player engine's entry of an attached effect: the same record as the video engine's AttachedEffect. */
typealias EffectAttachment = AttachedEffect
