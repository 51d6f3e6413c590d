package unnamed

import tv.athena.live.beauty.utils.ScopeUtils

/** The beauty module's process-wide scope, for work that outlives a view model. */
object BeautyCoroutineScope {
    val scope get() = ScopeUtils.appScope
}
