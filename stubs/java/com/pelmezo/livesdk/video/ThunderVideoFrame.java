/*
 * Stand-in for a captured camera frame handed to the app's observers.
 */
package com.pelmezo.livesdk.video;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThunderVideoFrame {
    public long mIndex;
    public int mTextureTarget;
    public int mTextureId;
    public int mTextureWidth;
    public int mTextureHeight;
    public FloatBuffer mTextureCoord;
    public byte[] mYUVCaptureBuffer;
    public int mYuvWidth;
    public int mYuvHeight;
    public int mRotation;
    public boolean isCameraFrame;
    public boolean mIsCamera2CaptureFrame;
    public final AtomicBoolean mWillBeRendered = new AtomicBoolean(true);
}
