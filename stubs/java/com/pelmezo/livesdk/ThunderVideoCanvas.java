/*
 * Stand-in for the media engine's render target: a view, a render mode and a user id.
 */
package com.pelmezo.livesdk;

import android.view.View;

public class ThunderVideoCanvas {
    public View view;
    public int renderMode;
    public String uid;

    public ThunderVideoCanvas(View view, int renderMode, String uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
