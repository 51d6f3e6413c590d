/*
 * An image source the overlay-control debug panel can bind to: besides the image list it takes the
 * one listener that receives its image events.
 */
package unnamed

interface DebugImageProcessor : DebugImageEvents {
    fun setListener(listener: DebugImageEvents.Listener?)
}
