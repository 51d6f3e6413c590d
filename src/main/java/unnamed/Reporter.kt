/*
 * A functional callback that receives a video input token and a stage string.
 */
package unnamed

fun interface Reporter {
    fun report(token: VideoInputToken, stage: String)
}
