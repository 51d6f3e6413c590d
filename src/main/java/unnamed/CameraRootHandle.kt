package unnamed

/** A granted replacement of the media record camera root, held until its owner releases it. */
interface CameraRootHandle
