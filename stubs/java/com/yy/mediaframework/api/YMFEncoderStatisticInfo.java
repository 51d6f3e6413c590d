/*
 * Stand-in for one encoder statistics report.
 */
package com.yy.mediaframework.api;

public class YMFEncoderStatisticInfo {
    public int mStreamId;
    public int mWidth;
    public int mHeight;
    public int mBitRate;
    public int mFrameRate;
    public int mEncoderType;
}
