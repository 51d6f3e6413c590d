/*
 * Snapshot of video encoder settings whose toString prints width and height as w and h in a
 * compact single line.
 */
package unnamed

// 编码参数快照
data class VideoEncodeParams(
    val fps: Int,
    val width: Int,
    val height: Int,
    val bitrate: Int
) {
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("VideoEncodeParams(")
        builder.append("fps=").append(fps)
        builder.append(", w=").append(width)
        builder.append(", h=").append(height)
        builder.append(", bitrate=").append(bitrate)
        builder.append(")")
        return builder.toString()
    }
}
