/*
 * Keeps an ordered list of phases, each either a bare Phase or a PipelinePhase wrapper that holds
 * that phase's interceptors, and runs all interceptors in phase order against a subject.
 * addInterceptor wraps the target phase on first use and appends to its handlers, and
 * insertPhaseAfter places new phases relative to existing ones. execute flattens the handlers of
 * every phase into one cached list, reusing it until addInterceptor clears it, and then runs that
 * list either through io.ktor.util.pipeline.a or through SuspendPipeline. The cache,
 * interceptorsShared, currentPhase and interceptorCount are shared state that execute and
 * addInterceptor must keep consistent.
 */
package unnamed

import io.ktor.util.pipeline.InvalidPhaseException
import io.ktor.util.pipeline.PipelineContext
import kotlin.coroutines.coroutineContext
import io.ktor.util.Attributes

open class PhasedPipeline<TSubject : Any, TContext : Any>(
    vararg phases: Phase
) {
    /**
     * Holds phases in execution order; a bare Phase stays here until ensurePhaseEntry replaces it
     * in place with a PipelinePhase wrapper, so each slot can be of either type.
     */
    @kotlin.jvm.JvmField
    val phasesRaw: MutableList<Any> = phases.mapTo(ArrayList(phases.size)) { it }

    /**
     * The flattened interceptor list last built by execute; null means it must be rebuilt on the
     * next execute.
     */
    @Volatile
    private var interceptors: List<Function<*>>? = null

    /**
     * Number of interceptors added to all phases of this pipeline
     */
    @JvmField
    var interceptorCount = 0

    /**
     * `true` while the installed interceptors list is in use by an execution and must not be changed in place
     */
    @JvmField
    var interceptorsShared = false

    /**
     * The phase whose own handlers list is installed as the cache itself (single-interceptor
     * case), or null when the cache is a separate combined list.
     */
    @JvmField
    var currentPhase: Phase? = null

    @JvmField
    val attributes: Attributes = Attrs()

    open val developmentMode: Boolean
        get() = false

    /**
     * Executes pipeline for a given [context] object and [subject].
     *
     * @return an object result of the pipeline.
     */
    suspend fun execute(context: TContext, subject: TSubject): TSubject {
        // Captured here so the debug path receives the caller's coroutine context.
        val head = coroutineContext

        val n = interceptors ?: run {
            // With no interceptors anywhere, an empty list is cached and execution still runs with
            // it.
            if (interceptorCount == 0) {
                interceptors = emptyList()
                interceptorsShared = false
                currentPhase = null
                emptyList<Function<*>>()
            } else {
                // For exactly one interceptor, the owning phase's handlers list is used directly
                // as the cache, and usingEmptyList is set so a later addInterceptor copies that
                // list before changing it.
                if (interceptorCount == 1) {
                    // A single interceptor: share the handlers list of the phase that holds it
                    for (phaseOrFunction in phasesRaw) {
                        val phaseEntry = phaseOrFunction as? PipelinePhase ?: continue
                        if (phaseEntry.handlers.isEmpty()) continue
                        val handlers = phaseEntry.handlers
                        phaseEntry.usingEmptyList = true
                        interceptors = handlers
                        interceptorsShared = false
                        currentPhase = phaseEntry.phase
                        return@run handlers
                    }
                }
                // Concatenates handlers phase by phase; bare Phase entries carry no handlers and
                // are skipped. Example: phases [A(h1), B, C(h2, h3)] give [h1, h2, h3].
                ArrayList<Function<*>>().apply {
                    for (phaseOrFunction in phasesRaw) {
                        val phaseEntry = phaseOrFunction as? PipelinePhase ?: continue
                        addAll(phaseEntry.handlers)
                    }
                    interceptors = this
                    interceptorsShared = false
                    currentPhase = null
                }
            }
        }

        // Marks the installed list as in use, so addInterceptor rebuilds instead of appending to
        // it in place.
        interceptorsShared = true
        val debugMode = developmentMode
        val pipeline = if (KtorInternalFlags.sfgDisabled || debugMode) {
            io.ktor.util.pipeline.a(
                context,
                n,
                subject,
                head
            )

        } else {
            SuspendPipeline(subject, context, n)
        }

        @Suppress("UNCHECKED_CAST")
        return pipeline.a(subject) as TSubject
    }

    /**
     * Finds the phase by identity. A bare entry is swapped for a new PipelinePhase with relation
     * BufferedItem.Last and that wrapper is returned. Example: [A, B] becomes [A, PipelinePhase(B,
     * Last)]. Returns null when the phase is absent.
     */
    fun ensurePhaseEntry(phase: Phase): PipelinePhase? {
        for (i in phasesRaw.indices) {
            val entry = phasesRaw[i]
            if (entry === phase) {
                return PipelinePhase(phase, BufferedItem.Last).also { phasesRaw[i] = it }
            }
            if (entry is PipelinePhase && entry.phase === phase) {
                return entry
            }
        }
        return null
    }

    /**
     * Matches by identity against bare phases and wrapped phases alike; returns -1 when the phase
     * is not present.
     */
    fun indexOfPhase(phase: Phase): Int {
        for (index in phasesRaw.indices) {
            val value = phasesRaw[index]
            if (value === phase || (value is PipelinePhase && value.phase === phase)) {
                return index
            }
        }
        return -1
    }

    /**
     * Checks if the [phase] is present in this pipeline
     */
    fun hasPhase(phase: Phase): Boolean {
        for (index in phasesRaw.indices) {
            val value = phasesRaw[index]
            if (value === phase || (value is PipelinePhase && value.phase === phase)) {
                return true
            }
        }

        return false
    }

    /**
     * Inserts [phase] after the [reference] phase, behind any phases already inserted after it
     */
    fun insertPhaseAfter(reference: Phase, phase: Phase) {
        // Inserting a phase that is already registered is silently ignored, so its position never
        // changes.
        if (hasPhase(phase)) return

        var index = indexOfPhase(reference)
        if (index == -1) {
            throw InvalidPhaseException("Phase $reference was not registered for this pipeline")
        }
        // Scans the run of wrapped phases right after reference, stopping at the first bare entry,
        // and moves index past each one recorded as After(reference). Example: [R, X(After R), S]
        // inserting Y gives [R, X, Y, S], so phases added after the same reference keep the order
        // in which they were added.
        for (i in index + 1..phasesRaw.lastIndex) {
            val relation = (phasesRaw[i] as? PipelinePhase)?.relation ?: break
            val relatedTo = (relation as? BufferedItem.After)?.relativeTo ?: continue
            if (relatedTo == reference) index = i
        }
        phasesRaw.add(index + 1, PipelinePhase(phase, BufferedItem.After(reference)))
    }

    /**
     * Adds an [interceptor] to the end of the [phase]
     */
    fun addInterceptor(
        phase: Phase,
        interceptor: suspend PipelineContext<TSubject, TContext>.(TSubject) -> Unit
    ) {
        // Throws for an unregistered phase; on success the entry is guaranteed to be a wrapper
        // with a handlers list.
        val phaseContent = ensurePhaseEntry(phase)
            ?: throw InvalidPhaseException("Phase $phase was not registered for this pipeline")

        val installed = interceptors
        // Appends straight into the installed list only when it exists, is not marked shared, is
        // mutable and the pipeline has phases; otherwise control falls through to the rebuild path
        // below.
        if (phasesRaw.isNotEmpty() && installed != null && !interceptorsShared && installed is MutableList<Function<*>>) {
            // Here the installed list is this phase's own handlers list, so one add updates both
            // the phase and the cache.
            if (currentPhase == phase) {
                @Suppress("UNCHECKED_CAST")
                installed.add(interceptor as Function<*>)
                ++interceptorCount
                return
            } else if (phase == phasesRaw.last() || indexOfPhase(phase) == phasesRaw.lastIndex) {
                ensurePhaseEntry(phase)!!.also { phaseEntry ->
                    if (phaseEntry.usingEmptyList) {
                        phaseEntry.handlers = phaseEntry.handlers.toMutableList()
                        phaseEntry.usingEmptyList = false
                    }
                    phaseEntry.handlers.add(interceptor as Function<*>)

                    @Suppress("UNCHECKED_CAST")
                    installed.add(interceptor)

                    ++interceptorCount
                }
                return
            }
        }
        // The handlers list may be the same list installed as the cache, so it is copied before it
        // is changed.
        if (phaseContent.usingEmptyList) {
            phaseContent.handlers = phaseContent.handlers.toMutableList()
            phaseContent.usingEmptyList = false
        }

        phaseContent.handlers.add(interceptor as Function<*>)

        ++interceptorCount
        // Clears the cache so the next execute rebuilds it with the new interceptor in its phase
        // position.
        interceptors = null
        interceptorsShared = false
        currentPhase = null
    }


}
