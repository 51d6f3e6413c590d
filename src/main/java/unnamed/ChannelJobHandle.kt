/*
 * Pairs a channel with a job and exposes only the job through JobProvider.
 */
package unnamed

import kotlinx.coroutines.Job

class ChannelJobHandle(private val channel: io.ktor.utils.io.a, private val job: Job) : JobProvider {
    override fun getJob(): Job = job
}
