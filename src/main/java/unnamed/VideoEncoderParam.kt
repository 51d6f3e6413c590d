/*
 * Encoder parameters the publisher reports to the beauty panel.
 */
package unnamed

class VideoEncoderParam {
    var frameRate: Int = 0

    override fun toString(): String = "VideoEncoderParam(frameRate=$frameRate)"
}
