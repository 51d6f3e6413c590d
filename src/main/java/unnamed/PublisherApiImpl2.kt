/*
 * Supplies encoder parameters left at their defaults except for a frame rate of 22.
 */
package unnamed

import tv.athena.live.beauty.innovation.adapter.api.IPublisherApi

class PublisherApiImpl2 : IPublisherApi {
    override fun getVideoEncoderParam(): VideoEncoderParam = VideoEncoderParam().apply {
        frameRate = 22
    }
}
