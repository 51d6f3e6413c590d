/*
 * One composed screen-record frame: the texture it was drawn into and the size of its content.
 */
package unnamed

data class ScreenRecordFrame(val textureId: Int, val width: Int, val height: Int)
