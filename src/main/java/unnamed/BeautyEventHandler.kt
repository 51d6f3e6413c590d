package unnamed

import tv.athena.live.beauty.core.api.ILiveBeautyEventHandler

/** A host's beauty event handler given as a class; the kit keeps it as its ILiveBeautyEventHandler. */
abstract class BeautyEventHandler : ILiveBeautyEventHandler
