package unnamed

import tv.athena.live.beauty.core.tempdata.EffectGroup

/** A list of beauty effect groups, as the detail face list holds it. */
typealias BeautyList = List<EffectGroup>
