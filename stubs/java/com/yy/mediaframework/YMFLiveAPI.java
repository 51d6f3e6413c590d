/*
 * Stand-in for the media framework's live API: keeps the encoder statistics listener; no encoder
 * runs, so it is never called.
 */
package com.yy.mediaframework;

import com.yy.mediaframework.api.IYMFEncoderStatisticListener;

public class YMFLiveAPI {
    private static final YMFLiveAPI INSTANCE = new YMFLiveAPI();
    private IYMFEncoderStatisticListener encoderStatisticListener;

    public static YMFLiveAPI getInstance() {
        return INSTANCE;
    }

    public void setEncoderStatisticListener(IYMFEncoderStatisticListener listener) {
        encoderStatisticListener = listener;
    }
}
