/*
 * Stand-in for the media framework's encoder statistics listener.
 */
package com.yy.mediaframework.api;

public interface IYMFEncoderStatisticListener {
    void onEncoderStatistics(YMFEncoderStatisticInfo info);
}
