/*
 * Runs delayed actions on the main looper and returns a handle that can cancel them.
 */
package unnamed

import android.os.Handler
import android.os.Looper

/**
 * Uses a [Handler] to post a task to the Main thread
 */
class HandlerScheduler : TimedTaskFactory {
    /** The handler used to post actions */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * @see TimedTaskFactory.scheduleTask
     */
    override fun scheduleTask(delayMillis: Long, action: () -> Unit): Cancelable {
        val runnable = Runnable { action() }
        handler.postDelayed(runnable, delayMillis)
        // Removal matches this exact Runnable instance, so only this task is cancelled; after it
        // has run, cancelling has no effect.
        return object : Cancelable {
            override fun cancel() = handler.removeCallbacks(runnable)
        }
    }
}
