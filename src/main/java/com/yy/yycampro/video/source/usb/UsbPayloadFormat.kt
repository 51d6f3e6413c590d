/*
 * Payload formats a UVC camera streams.
 */
package com.yy.yycampro.video.source.usb

enum class UsbPayloadFormat {
    MJPEG,
    YUYV
}
