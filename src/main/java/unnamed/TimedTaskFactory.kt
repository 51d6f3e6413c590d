/*
 * Schedules a task to run after delayMillis and returns a handle, or null.
 */
package unnamed

interface TimedTaskFactory {

    /**
     * 延时执行任务并返回任务句柄
     */
    fun scheduleTask(delayMillis: Long, task: () -> Unit): Cancelable?

}
