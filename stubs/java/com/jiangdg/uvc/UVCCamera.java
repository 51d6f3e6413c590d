/*
 * Stand-in for the USB (UVC) camera driver: there is no native driver here, so an opened camera
 * reports no frame sizes and delivers no frames.
 */
package com.jiangdg.uvc;

import java.util.Collections;
import java.util.List;

public class UVCCamera {
    private Object frameSize;
    private Object previewRate;

    public void open(Object ctrlBlock) {
    }

    public List<Size> getSupportedSizeList(int frameFormat) {
        return Collections.emptyList();
    }

    public Object getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(Object frameSize) {
        this.frameSize = frameSize;
    }

    public Object getPreviewRate() {
        return previewRate;
    }

    public void setPreviewRate(Object previewRate) {
        this.previewRate = previewRate;
    }

    public void applyPreviewParams() {
    }

    public void setPreviewSize(int width, int height, int minFps, int maxFps, int frameFormat, float bandwidthFactor) {
    }

    /** No driver, so no frame ever reaches the surface. */
    public void setPreviewDisplay(android.view.Surface surface) {
    }

    public void startPreview() {
    }

    public void release() {
    }

    public void destroy() {
    }
}
