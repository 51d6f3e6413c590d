/*
 * What DetachableDelegate hands its detach to; the first commit does not hold it. Its detach has
 * the shape of ReleasableSession.detach, which DetachableDelegate forwards.
 */
package unnamed

interface Detachable {
    fun detach(): CameraResult<Unit>
}
