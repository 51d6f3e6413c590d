/*
 * Returns a fresh VideoEncoderParam on every call, always with value 22.
 */
package unnamed

import tv.athena.live.beauty.innovation.adapter.api.IPublisherApi

class PublisherApiImpl : IPublisherApi {

    override fun getVideoEncoderParam(): VideoEncoderParam {
        return VideoEncoderParam().apply {
            value = 22
        }
    }
}
