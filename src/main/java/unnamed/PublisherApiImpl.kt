/*
 * Returns a fresh VideoEncoderParam on every call, always with a frame rate of 22.
 */
package unnamed

import tv.athena.live.beauty.innovation.adapter.api.IPublisherApi

class PublisherApiImpl : IPublisherApi {

    override fun getVideoEncoderParam(): VideoEncoderParam {
        return VideoEncoderParam().apply {
            frameRate = 22
        }
    }
}
