package unnamed

import com.yy.yycampro.camera.api.CameraTemperatureSource

/** A white-balance temperature the camera reports having observed, with where it came from; the engine reports none. */
data class CameraTemperatureObservation(val kelvin: Float, val source: CameraTemperatureSource)
