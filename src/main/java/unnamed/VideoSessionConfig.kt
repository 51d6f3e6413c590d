/*
 * A video session is configured with the camera capture config.
 */
package unnamed

typealias VideoSessionConfig = CameraCaptureConfig
