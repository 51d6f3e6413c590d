package unnamed

/** The focus views reach the camera focus repository (logged as EntShowMediaRepository) under this name. */
internal typealias EntShowMediaRepository = CameraFocusRepository
