package unnamed

import tv.athena.live.videoeffect.api.IEffectLog

/** The effect service's init parameters name the host log so. */
typealias LogDelegate = IEffectLog
