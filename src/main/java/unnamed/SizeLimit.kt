/*
 * A width and height limit, as RenderLimits holds it.
 */
package unnamed

class SizeLimit(val width: Int, val height: Int)
