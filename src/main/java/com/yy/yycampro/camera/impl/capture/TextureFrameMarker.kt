/*
 * Passes an already resolved texture-side frame identity through the session's timestamp matcher
 * and returns the identity the matcher gives back.
 */
package com.yy.yycampro.camera.impl.capture

import unnamed.CameraFrameIdentity

/**
 * Marks accepted texture-pipeline frames.
 */
internal class TextureFrameMarker(
    private val session: CameraSession
) : (CameraFrameIdentity) -> CameraFrameIdentity {

    override fun invoke(identity: CameraFrameIdentity): CameraFrameIdentity {
        return session.timestampMatcher.validateExisting(CameraSourceFrameSide.TEXTURE, identity)
    }
}
