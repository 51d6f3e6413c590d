/*
 * Reads the publisher's video encoder parameters; callers must handle a null result.
 */
package tv.athena.live.beauty.innovation.adapter.api

import unnamed.VideoEncoderParam

interface IPublisherApi {

    fun getVideoEncoderParam(): VideoEncoderParam?

}
