/*
 * The point data that a PixelCoordinateAdapter maps to engine pixels; it declares no members.
 */
package unnamed

interface UvBufferCallback
