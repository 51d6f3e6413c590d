package unnamed

/**
 * Pipeline whose phases run in declared order:
 * BEFORE → STATE → TRANSFORM → RENDER → SEND
 */
internal class RenderStageChain : PhasedPipeline<Any, RequestBuilder>(
    BEFORE_STAGE,
    STATE_STAGE,
    TRANSFORM_STAGE,
    RENDER_STAGE,
    SEND_STAGE
) {
    /** Phases of the chain */
    companion object {
        /** "Before" phase */
        val BEFORE_STAGE = Phase("Before")
        /** "State" phase */
        val STATE_STAGE = Phase("State")
        /** "Transform" phase */
        val TRANSFORM_STAGE = Phase("Transform")
        /** "Render" phase */
        val RENDER_STAGE = Phase("Render")
        /** "Send" phase */
        val SEND_STAGE = Phase("Send")
    }

    /** Development mode is always on. */
    override val isDevelopmentMode: Boolean = true
}
