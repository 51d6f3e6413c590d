/*
 * Player contract: set a listener and a renderer, start, and query the state as a FrameProcessor3.
 */
package unnamed

interface PlayerController {
    fun setListener(listener: PipelineConfig)

    fun start()

    fun setRenderer(renderer: FutureCompleter2)

    fun getState(): FrameProcessor3
}
