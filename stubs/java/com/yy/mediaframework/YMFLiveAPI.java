/*
 * Stand-in for the media framework's live API: keeps the encoder statistics listener and, for
 * each frame that the engine stand-in encodes, reports to it the stream's encode size, bitrate
 * and frame rate.
 */
package com.yy.mediaframework;

import com.yy.mediaframework.api.IYMFEncoderStatisticListener;
import com.yy.mediaframework.api.YMFEncoderStatisticInfo;

public class YMFLiveAPI {
    private static final YMFLiveAPI INSTANCE = new YMFLiveAPI();
    private volatile IYMFEncoderStatisticListener encoderStatisticListener;

    public static YMFLiveAPI getInstance() {
        return INSTANCE;
    }

    public void setEncoderStatisticListener(IYMFEncoderStatisticListener listener) {
        encoderStatisticListener = listener;
    }

    /** Called by the engine stand-in as it encodes a frame of the stream. */
    public void onEncoded(int streamId, int width, int height, int bitRate, int frameRate) {
        IYMFEncoderStatisticListener listener = encoderStatisticListener;
        if (listener == null) return;
        YMFEncoderStatisticInfo info = new YMFEncoderStatisticInfo();
        info.mStreamId = streamId;
        info.mWidth = width;
        info.mHeight = height;
        info.mBitRate = bitRate;
        info.mFrameRate = frameRate;
        listener.onEncoderStatistics(info);
    }
}
