/*
 * Adapts an ImageLoader to a function type: invoking it with a FrameFormat returns whatever the
 * loader's load gives.
 */
package com.yy.yycampro.video.source.image

import unnamed.DecodedImage
import unnamed.FrameFormat
import unnamed.ImageLoader

internal class ImageWorkerFunction(
    private val receiver: ImageLoader
) : (FrameFormat) -> DecodedImage {

    override fun invoke(request: FrameFormat): DecodedImage {
        return receiver.load(request)
    }
}
