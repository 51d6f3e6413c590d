/*
 * Completion handler whose four constructors each fix a kind and store their arguments in shared
 * untyped fields. Kinds 0 and 1 act on a DefaultVideoCapabilitySession and take its lock for
 * shared state: kind 0 finishes a release step and chains a ReleaseCompletion, while kind 1
 * records source state, selects a video source and chains a SelectionCompletion. Kinds 2 and 3
 * pass the outcome, Job and flags to the DefaultVideoSession pipeline.
 */
package unnamed

import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.io.Serializable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

// Completion callback shared by several call sites; kind selects which one runs.
internal class ChainedCompletion : Function2<Unit?, Throwable?, Unit> {
    /**
     * Set only by the constructors, and it decides how invoke casts owner, extra, holder and ref
     * back, so each constructor and its branch must share one mapping; any value other than 0, 1
     * or 2 is handled as 3.
     */
    val kind: Int
    val owner: Any
    val extra: Any?
    val holder: Any
    val future: CompletableFuture<Unit?>
    val ref: Serializable

    constructor(
        pipeline: DefaultVideoSession,
        cause: Throwable?,
        future: CompletableFuture<Unit?>,
        released: Ref.BooleanRef,
        job: Job
    ) {
        kind = 3
        owner = pipeline
        extra = cause
        holder = job
        this.future = future
        ref = released
    }

    override fun invoke(unit: Unit?, throwable: Throwable?) {
        when (kind) {
            0 -> {
                val session = owner as DefaultVideoCapabilitySession
                val pending = holder as Ref.ObjectRef<*>
                val cause = extra as Throwable?
                val current = ref as Ref.ObjectRef<*>
                // A CompletionException is unwrapped to its cause, so one wrapping an IOException
                // reports the IOException; a CompletionException with no cause stays as it is.
                var error = throwable
                if (error != null) {
                    if (error is CompletionException) {
                        val inner = error.cause
                        if (inner != null) {
                            error = inner
                        }
                    }
                    // The earlier cause stays primary, with the new error suppressed on it; the
                    // same instance is skipped because self-suppression throws
                    // IllegalArgumentException.
                    if (cause != null && cause !== error) {
                        cause.addSuppressed(error)
                    }
                    future.completeExceptionally(cause ?: error)
                } else {
                    synchronized(session.lock) {
                        // pendingRelease is cleared only while it is still this call's current
                        // entry, so a newer release registered in the meantime is kept.
                        if (session.pendingRelease === current.element) {
                            session.pendingRelease = null
                        }
                    }
                    val element = pending.element
                    // No pending action yields an already completed future, so ReleaseCompletion
                    // runs at once on this thread.
                    val next: CompletableFuture<*> = if (element == null) {
                        CompletableFuture.completedFuture(Unit)
                    } else {
                        // A throw from start is caught and handed to FutureUtils.failedFuture
                        // instead of escaping invoke.
                        runCatching { (element as DeferredAction).start() }
                            .getOrElse { FutureUtils.failedFuture(it) } as CompletableFuture<*>
                    }
                    val onReleased = ReleaseCompletion(session, future, cause, pending)
                    next.whenComplete(onReleased)
                }
            }
            1 -> {
                val session = owner as DefaultVideoCapabilitySession
                @Suppress("UNCHECKED_CAST")
                val slot = holder as Ref.ObjectRef<DefaultVideoCapabilitySession.SourceEntry>
                val spec = extra as VideoSourceSpec
                val state = ref as Ref.ObjectRef<*>
                // The source is selected only if the previous stage succeeded and beginUse admits
                // the entry; otherwise selection is null and no SelectionCompletion is chained.
                val selection: CompletableFuture<*>? = if (throwable == null && session.beginUse(slot.element)) {
                    try {
                        synchronized(session.lock) {
                            if (!session.closed) {
                                val active = session.activeEntry
                                val element = slot.element
                                // pendingState is recorded only while the session is open and this
                                // slot is still the active, attached entry.
                                if (active === element && !element.detached) {
                                    session.pendingState = state.element as SourceState
                                }
                            }
                        }
                        try {
                            // A throw from selectVideoSource becomes a failed future, so it also
                            // reaches SelectionCompletion.
                            slot.element.controller.selectVideoSource(spec)
                        } catch (e: Throwable) {
                            CompletableFuture<Unit>().also { it.completeExceptionally(e) }
                        }
                    } finally {
                        // endUse runs even when the block throws, which keeps it paired with the
                        // successful beginUse.
                        session.endUse(slot.element)
                    }
                } else {
                    null
                }
                synchronized(session.lock) {
                    // selectionFuture is cleared only if it still refers to this call's future.
                    if (session.selectionFuture === future) {
                        session.selectionFuture = null
                    }
                }
                // future reports the earlier stage's outcome, not the selection, whose result goes
                // to SelectionCompletion.
                if (throwable == null) {
                    future.complete(Unit)
                } else {
                    future.completeExceptionally(throwable)
                }
                // On failure the entry's readyFuture fails with the same throwable, and the entry
                // is dropped from the session.
                if (throwable != null) {
                    slot.element.readyFuture.completeExceptionally(throwable)
                    session.dropEntry(slot.element)
                }
                if (selection != null) {
                    val onSelected = SelectionCompletion(slot, session)
                    // The async variant runs SelectionCompletion on the future's default async
                    // executor, not on the thread that completes the selection.
                    selection.whenCompleteAsync(onSelected)
                }
            }
            2 -> {
                val pipeline = owner as DefaultVideoSession
                val flag = holder as Ref.BooleanRef
                val otherFlag = ref as Ref.BooleanRef
                val job = extra as Job
                // Nothing is handled on this thread; runOnPipeline hands the outcome to a
                // PipelineCompletionTask.
                pipeline.runOnPipeline(PipelineCompletionTask(flag, otherFlag, pipeline, throwable, job, future))
            }
            else -> {
                val pipeline = owner as DefaultVideoSession
                val cause = extra as Throwable?
                val job = holder as Job
                val released = ref as Ref.BooleanRef
                pipeline.runOnPipeline(PipelineCompletionTask(pipeline, cause, throwable, job, future, released))
            }
        }
    }

    constructor(
        pipeline: DefaultVideoSession,
        flag: Ref.BooleanRef,
        otherFlag: Ref.BooleanRef,
        job: Job,
        future: CompletableFuture<Unit?>
    ) {
        kind = 2
        owner = pipeline
        holder = flag
        ref = otherFlag
        extra = job
        this.future = future
    }

    constructor(
        session: DefaultVideoCapabilitySession,
        slot: Ref.ObjectRef<DefaultVideoCapabilitySession.SourceEntry>,
        spec: VideoSourceSpec,
        future: CompletableFuture<Unit?>,
        state: Ref.ObjectRef<*>
    ) {
        kind = 1
        owner = session
        holder = slot
        extra = spec
        this.future = future
        ref = state
    }

    constructor(
        future: CompletableFuture<Unit?>,
        session: DefaultVideoCapabilitySession,
        pending: Ref.ObjectRef<*>,
        cause: Throwable?,
        current: Ref.ObjectRef<*>
    ) {
        kind = 0
        this.future = future
        owner = session
        holder = pending
        extra = cause
        ref = current
    }
}
