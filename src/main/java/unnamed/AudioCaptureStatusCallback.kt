package unnamed

/** Told each microphone capture state the engine reports. */
typealias AudioCaptureStatusCallback = (Int) -> Unit
