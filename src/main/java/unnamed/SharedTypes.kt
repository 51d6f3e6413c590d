/*
 * An empty marker interface. Its companion object gives it a named static scope.
 */
package unnamed

interface CameraSourceContractMarker {
    companion object
}
