/*
 * The RxJava scheduler the pay SDKs run their blocking pay calls on: the shared io pool.
 */
package unnamed

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

object SchedulerHolder {
    @JvmStatic
    val ioScheduler: Scheduler get() = Schedulers.io()

    /** The WeChat pay request subscribes on the same pool. */
    @JvmStatic
    val background: Scheduler get() = ioScheduler
}
