/*
 * Maps whatever a finished future step yields to Unit, for chains that only tell that the step is
 * done (the screen-capture cleanup and the camera service's stop). The kind is the caller's code.
 */
package unnamed

class UnitMapper(val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) = Unit
}
