package unnamed

import tv.athena.live.beauty.component.common.CommonService

/** Facts about the running beauty module that the panels ask for, read from the session's config. */
class BeautyRuntimeInfo(val service: CommonService) {
    fun isDevelopingPackage(): Boolean = service.config.isDevelopingPackage
}
