/*
 * Stand-in for the media framework's exception kinds.
 */
package com.yy.mediaframework.stat;

public enum YMFLiveExceptionType {
    AnchorStatus_CAPTURE_ERROR
}
