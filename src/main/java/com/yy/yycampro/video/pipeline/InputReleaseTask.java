/*
 * Releases one resource of an InputPort per selector: 0 its Surface, 1 its SurfaceTexture, 2 its
 * pending pixel frame, and any other value detaches the SurfaceTexture's frame listener. Each
 * release case reads the field, nulls it, then releases the object. Running a case twice therefore
 * releases only once, and the field stays null even if the release throws.
 */
package com.yy.yycampro.video.pipeline;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.VideoFrame;

/** 释放 InputPort 持有的资源。 */
public final class InputReleaseTask implements Function0<Object> {
    public final int selector;
    public final VideoGlPipeline.InputPort input;

    public InputReleaseTask(VideoGlPipeline.InputPort input, int selector) {
        this.selector = selector;
        this.input = input;
    }


    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: {
                VideoGlPipeline.InputPort input = this.input;
                Surface surface = input.getSurface();
                input.setSurface(null);
                if (surface != null) {
                    surface.release();
                }
                Unit unit = Unit.INSTANCE;
                return unit;
            }
            case 1: {
                VideoGlPipeline.InputPort input2 = this.input;
                SurfaceTexture surfaceTexture = input2.surfaceTexture;
                input2.surfaceTexture = null;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                Unit unit2 = Unit.INSTANCE;
                return unit2;
            }
            case 2: {
                VideoGlPipeline.InputPort input3 = this.input;
                VideoFrame videoFrame = input3.pendingPixelFrame;
                input3.pendingPixelFrame = null;
                if (videoFrame != null) {
                    videoFrame.close();
                }
                Unit unit3 = Unit.INSTANCE;
                return unit3;
            }
            default: {
                // The field is not nulled here, so the texture is left for selector 1 to release.
                SurfaceTexture surfaceTexture2 = this.input.surfaceTexture;
                if (surfaceTexture2 != null) {
                    surfaceTexture2.setOnFrameAvailableListener(null);
                }
                Unit unit4 = Unit.INSTANCE;
                return unit4;
            }
        }
    }
}
