/*
 * TODO-DESC
 */
package unnamed

interface CameraEventSource {
}
