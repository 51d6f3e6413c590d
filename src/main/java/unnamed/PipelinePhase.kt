/*
 * Pairs a phase with its handler list. Every instance starts by sharing one empty list and carries
 * a flag recording that sharing.
 */
package unnamed

import kotlin.coroutines.Continuation
import io.ktor.util.pipeline.PipelineContext

internal class PipelinePhase<TSubject : Any, Call : Any>(val phase: Phase, val context: BufferedItem) {
    /**
     * The cast is unchecked because the shared list is untyped. Since that list holds no elements,
     * no handler of the wrong type can be read from it.
     */
    @Suppress("UNCHECKED_CAST")
    var handlers: MutableList<Function3<PipelineContext<TSubject, Call>, TSubject, Continuation<TSubject>, Any>> =
        EMPTY_HANDLERS as MutableList<Function3<PipelineContext<TSubject, Call>, TSubject, Continuation<TSubject>, Any>>
        private set

    /**
     * Starts true, alongside the shared initial handlers list.
     */
    private var usingEmptyList = true

    override fun toString(): String = "Phase `${phase.name}`, ${handlers.size} handlers"

    companion object {
        private val EMPTY_HANDLERS: ArrayList<Any?> = ArrayList()
    }

    init {
        // Every phase starts out sharing this list, so it must stay empty.
        if (EMPTY_HANDLERS.isNotEmpty()) {
            // Stops a phase from being constructed once anything has been added to the shared
            // list.
            MultiListener.throwIllegalState("The shared empty array list has been modified")
        }
    }
}
