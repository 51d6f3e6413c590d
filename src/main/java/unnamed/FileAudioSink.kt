package unnamed

/**
 * Receiver of the audio that a file video source plays while it is the capture input; set on the
 * camera service, null removes it.
 */
interface FileAudioSink
