/*
 * Exposes an image-source configuration as a CacheKey whose source is that configuration.
 */
package com.yy.yycampro.video.source.image

import android.content.Context
import com.yy.yycampro.video.pipeline.SessionEventRelay
import java.util.concurrent.CompletableFuture
import unnamed.CacheKey
import unnamed.FrameFormat
import unnamed.VideoRenderer
import unnamed.VideoSource
import unnamed.VideoSourceDiagnostics

class ImageVideoSource(
    context: Context,
    val config: VideoSource.ImageSource
) : CacheKey {

    /**
     * Only the application context is stored, so the context passed in, such as an Activity, is
     * not kept past construction.
     */
    private val applicationContext: Context = context.applicationContext

    /**
     * Returns config itself, so source() and config always refer to the same object.
     */
    override fun source(): VideoSource = config

    override fun open(
        renderer: VideoRenderer,
        relay: SessionEventRelay
    ): CompletableFuture<*> {
        TODO()
    }

    override fun prepare(request: FrameFormat): CompletableFuture<*> {
        TODO()
    }

    override fun stop(): CompletableFuture<*> {
        TODO()
    }

    override fun release(): CompletableFuture<*> {
        TODO()
    }

    override fun diagnostics(): VideoSourceDiagnostics {
        TODO()
    }
}
