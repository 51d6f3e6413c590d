/*
 * TODO-DESC
 */
package unnamed

interface CameraControlProvider {
}
