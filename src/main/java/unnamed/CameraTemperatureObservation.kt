package unnamed

/** A white-balance temperature the camera reports having observed; the engine reports none. */
class CameraTemperatureObservation
