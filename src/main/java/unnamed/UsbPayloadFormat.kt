/*
 * Frame payloads a UVC camera can send: raw YUYV or MJPEG.
 */
package unnamed

enum class UsbPayloadFormat {
    YUYV,
    MJPEG,
}
