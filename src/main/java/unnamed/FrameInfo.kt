package unnamed

/** What the pipeline steps know of a running source's frames: its source info. */
typealias FrameInfo = VideoSourceInfo
