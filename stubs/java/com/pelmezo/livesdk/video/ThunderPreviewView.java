/*
 * Stand-in for the media engine's local preview view (an empty frame: no camera image here).
 */
package com.pelmezo.livesdk.video;

import android.content.Context;
import android.widget.FrameLayout;

public class ThunderPreviewView extends FrameLayout {
    public ThunderPreviewView(Context context) {
        super(context);
    }
}
