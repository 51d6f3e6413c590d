/*
 * Defines an HttpResponse pipeline with Before, State and After phases, passed in that order;
 * development mode follows the always-true enabled flag.
 */
package unnamed

import io.ktor.client.statement.HttpResponse

class LifecycleStageSet : PhasedPipeline<HttpResponse, Unit>(
    beforeStage,
    stateStage,
    afterStage,
) {
    val enabled: Boolean = true
    override val isDevelopmentMode: Boolean get() = this.enabled

    companion object {
        val beforeStage: Phase = Phase("Before")
        val stateStage: Phase = Phase("State")
        val afterStage: Phase = Phase("After")
    }
}
