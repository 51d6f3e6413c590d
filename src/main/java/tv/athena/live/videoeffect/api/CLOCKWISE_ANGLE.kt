package tv.athena.live.videoeffect.api

/**
 * Clockwise rotation of the device, in degrees.
 */
enum class CLOCKWISE_ANGLE(val value: Int) {
    Deg0(0),
    Deg90(90),
    Deg180(180),
    Deg270(270)
}
