/*
 * Handler that cancels the given job with a CancellationException carrying the cause's message; a
 * null cause leaves the job untouched.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

internal class JobCanceller(private val job: CompletableJob) : Function1<Throwable?, Unit> {

    override fun invoke(cause: Throwable?) {
        if (cause != null) {
            val cancelException = CancellationException(cause.message)
            job.cancel(cancelException)
        }
    }
}
