/*
 * TODO-DESC
 */
package unnamed

interface CameraSourceHost {
}
