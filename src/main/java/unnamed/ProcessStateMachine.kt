/*
 * A pipeline over Any subjects with a RequestBuilder context. Its phases run in constructor order:
 * Before, State, Monitoring, Engine, Receive.
 */
package unnamed

internal class ProcessStateMachine : PhasedPipeline<Any, RequestBuilder>(BEFORE, STATE, MONITORING, ENGINE, RECEIVE) {

    private val enabled: Boolean = true

    /**
     * Always true, because enabled is a constant.
     */
    override val isDevelopmentMode: Boolean get() = enabled

    companion object {
        val BEFORE: Phase = Phase("Before")
        val STATE: Phase = Phase("State")
        val MONITORING: Phase = Phase("Monitoring")
        val ENGINE: Phase = Phase("Engine")
        val RECEIVE: Phase = Phase("Receive")
    }
}
