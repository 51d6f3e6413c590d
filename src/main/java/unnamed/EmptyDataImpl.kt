package unnamed

import tv.athena.live.beauty.core.data.impl.AbsOvoEffectRequest

/**
 * 父类依赖全部传 null 的实现
 */
internal class EmptyDataImpl protected constructor() : AbsOvoEffectRequest(null, null, null, null)
