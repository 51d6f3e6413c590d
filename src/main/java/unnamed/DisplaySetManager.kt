package unnamed

/** The capability session's source manager: the USB preview source factory with its device registry. */
typealias DisplaySetManager = UsbPreviewSourceFactory
