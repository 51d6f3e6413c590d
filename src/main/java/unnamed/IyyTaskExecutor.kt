package unnamed

/** A task executor the analytics SDK may lend; the push thread pool takes its queue executor. */
interface IyyTaskExecutor : SimpleExecutor {
    fun getQueueExecutor(): QueueExecutor?
}
