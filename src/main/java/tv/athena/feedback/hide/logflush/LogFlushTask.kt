/*
 * Runs one feedback upload. execute broadcasts a start request and arms a 3000 ms timeout, and at
 * the same time flushes the local log and schedules an idle check 500 ms after the flush succeeds.
 * The receiver adds replying processes to responseProcesses and removes them as each one ends.
 * When the last one ends, removeResponseProcess cancels the timeout and re-arms the idle check.
 * packAndUploadLogs is reached from whichever runnable acts first, and it only uploads while this
 * task is still LogFlushState.logFlusher. It then clears that field, so any later call does
 * nothing.
 */
package tv.athena.feedback.hide.logflush

import android.content.Intent
import android.os.Handler
import android.os.Looper

import java.io.File
import java.util.LinkedList

import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logupload.LogUploadTask
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutineTask

import unnamed.AxisCenter
import unnamed.CommonHelpers
import unnamed.ContextHolder
import unnamed.LogFlushState
import unnamed.LogFormatter
import unnamed.ProcessNameHelper

const val LOG_FLUSH_TASK_TAG = "feedback_LogFlushTask"

private const val LOG_DIR_NAME = "logs"
private const val TEMP_DIR_NAME = "tempDir"

class LogFlushTask(val feedbackData: FeedbackData) {
    /**
     * The identity hash is sent with each broadcast so replies can be matched to this task.
     */
    val taskId = hashCode()
    val responseProcesses = LinkedList<String?>()
    /**
     * All timers post to the main thread, so the runnables and the list changes made through this
     * handler run there.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val processName = ProcessNameHelper.getProcessName()
    private val idleDelayMs = 500L
    private val timeoutMs = 3000L
    var forceStartRequested = false
    val idleRunnable: Runnable = IdleUploadRunnable(this)
    val timeoutRunnable: Runnable = ForceUploadRunnable(this)

    fun execute() {
        // Without init, no broadcast is sent and no timeout is armed; only the local flush and the
        // idle check run.
        if (LogFlushState.flushing) {
            handler.postDelayed(timeoutRunnable, timeoutMs)
            val appContext = ContextHolder.getAppContext()
            val intent = Intent(FEEDBACK_START_FLUSH_LOG_ACTION)
            intent.setPackage(appContext.packageName)
            intent.putExtra(EXTRA_SEND_PROCESS, processName)
            intent.putExtra(EXTRA_ORIGIN_PROCESS, processName)
            intent.putExtra(EXTRA_FLUSH_TASK_ID, taskId)
            appContext.sendBroadcast(intent)
        }

        val task = CoroutineTask<Unit?>({
            AxisCenter.instance.getService(ILogService::class.java)?.flushBlocking(1000)
        })
        task.successDispatcher = CoroutineTask.mainDispatcher
        task.onSuccess = {
            handler.postDelayed(idleRunnable, idleDelayMs)
        }
        task.start()
    }

    fun removeResponseProcess(s: String?) {
        responseProcesses.remove(s)

        // With pending [a, b], ending a changes nothing. Ending b empties the list, cancels the
        // timeout and starts the idle check, which uploads 500 ms later.
        if (responseProcesses.size == 0) {
            handler.apply {
                removeCallbacks(idleRunnable)
                removeCallbacks(timeoutRunnable)
                postDelayed(idleRunnable, idleDelayMs)
            }
        }
    }

    fun packAndUploadLogs() {
        val logFlusher = LogFlushState.logFlusher
        if (null != logFlusher) {
            LogFormatter.logIds(taskId, logFlusher.taskId, "准备执行打包上传逻辑 this.id: ", "", LOG_FLUSH_TASK_TAG)
            // A task that has been replaced or has already uploaded stops here.
            if (taskId == logFlusher.taskId) {
                KLog.i(LOG_FLUSH_TASK_TAG, "开始执行打包上传逻辑")
                val uploadTask = LogUploadTask()
                uploadTask.feedbackData = feedbackData
                val builder = StringBuilder()
                val context = ContextHolder.getAppContext()!!
                builder.append(context.externalCacheDir!!.toString())
                // Both upload paths are built from the external cache dir, the "logs" name and the
                // "tempDir" name; the !! calls above throw if the context or the cache dir is
                // null.
                uploadTask.requestTag = LogFormatter.appendAll(builder, File.separator, LOG_DIR_NAME)
                uploadTask.logText = CommonHelpers.concat3(uploadTask.requestTag, File.separator, TEMP_DIR_NAME)
                uploadTask.execute()
                // Clearing the field makes the other runnable's later call to this method do
                // nothing.
                LogFlushState.logFlusher = null
            }
        }
    }
}
