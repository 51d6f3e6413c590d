/*
 * Maps a texture-pipeline timestamp to a frame identity through the session's timestamp matcher,
 * using the matcher's current generation.
 */
package com.yy.yycampro.camera.impl.capture

import unnamed.CameraFrameIdentity

/**
 * Resolves identity for one texture-pipeline frame.
 */
internal class TextureIdentityResolver(
    private val session: CameraSession
) : (Long) -> CameraFrameIdentity {

    override fun invoke(timestampNs: Long): CameraFrameIdentity {
        val matcher = session.timestampMatcher
        // The last argument is true only for a positive timestamp; 0 or a negative value passes
        // false.
        return matcher.matchTimestamp(
            CameraSourceFrameSide.TEXTURE,
            timestampNs,
            matcher.currentGeneration(),
            timestampNs > 0L
        )
    }
}
