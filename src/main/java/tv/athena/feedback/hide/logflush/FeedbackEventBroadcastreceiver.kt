/*
 * Handles the three broadcasts that let one process ask every other process of the same app to
 * flush its log before an upload. A start request makes the receiving process reply with a
 * response, flush its log for up to 1000, and then broadcast an end, whether the flush succeeded
 * or failed. In the requesting process, response and end broadcasts are matched by task id against
 * LogFlushState.logFlusher, which adds the replying process to its pending list and later removes
 * it. Each reply copies the task id and sets the origin to the requester's name, so the
 * requester's filter accepts it.
 */
package tv.athena.feedback.hide.logflush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutineTask

import unnamed.AxisCenter
import unnamed.LogFlushState
import unnamed.ProcessNameHelper

const val FEEDBACK_START_FLUSH_LOG_ACTION = "FEEDBACK_START_FLUSH_LOG_ACTION"
const val FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION = "FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION"
const val FEEDBACK_END_FLUSH_LOG_ACTION = "FEEDBACK_END_FLUSH_LOG_ACTION"
const val EXTRA_SEND_PROCESS = "EXTRA_SEND_PROCESS"
const val EXTRA_ORIGIN_PROCESS = "EXTRA_ORIGIN_PROCESS"
const val EXTRA_FLUSH_TASK_ID = "EXTRA_FLUSH_TASK_ID"

class FeedbackEventBroadcastreceiver : BroadcastReceiver() {
    private val logTag = "feedback_FeedbackEventBroadcastreceiver"

    override fun onReceive(context: Context, intent: Intent) {
        KLog.d(logTag, "onReceive action ${intent.action}")
        KLog.d(
            logTag,
            "getMyProcessName "
                + ProcessNameHelper.getProcessName()
                + " EXTRA_SEND_PROCESS "
                + intent.getStringExtra(EXTRA_SEND_PROCESS)
        )
        // A broadcast is handled only if it names an origin, did not come from this process, and
        // has an origin whose text before the first colon matches this process's. For example,
        // origin "com.app" and this process "com.app:push" both give "com.app" and pass, while
        // origin "com.other" is dropped. This filter is why every reply must set
        // EXTRA_ORIGIN_PROCESS.
        if (intent.getStringExtra(EXTRA_ORIGIN_PROCESS) != null &&
            ProcessNameHelper.getProcessName() != intent.getStringExtra(EXTRA_SEND_PROCESS) &&
            intent.getStringExtra(
                EXTRA_ORIGIN_PROCESS
            ).toString()
                .split(
                    ":".toRegex()
                ).toTypedArray()[0] == ProcessNameHelper.getProcessName()!!
                .split(":".toRegex()).toTypedArray()[0]
        ) {
            when (intent.action) {
                // The response goes out before the flush starts, so the requester counts this
                // process as pending before the end broadcast can arrive.
                FEEDBACK_START_FLUSH_LOG_ACTION -> {
                    KLog.d(logTag, "sendResponseStartFlush")
                    val response = Intent(FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION)
                    response.setPackage(context.packageName)
                    response.putExtra(EXTRA_SEND_PROCESS, ProcessNameHelper.getProcessName())
                    response.putExtra(EXTRA_ORIGIN_PROCESS, intent.getStringExtra(EXTRA_SEND_PROCESS))
                    response.putExtra(
                        EXTRA_FLUSH_TASK_ID, intent.getIntExtra(
                            EXTRA_FLUSH_TASK_ID, DEFAULT_TASK_ID
                        )
                    )
                    context.sendBroadcast(response)

                    // The flush blocks on a background task; both callbacks run on the main
                    // dispatcher.
                    val task = CoroutineTask<Unit?>({
                        AxisCenter.instance.getService(ILogService::class.java)?.flushBlocking(1000)
                    })
                    task.successDispatcher = CoroutineTask.mainDispatcher
                    task.errorDispatcher = CoroutineTask.mainDispatcher
                    // A failed flush still sends the end broadcast, so the requester does not have
                    // to wait for its timeout.
                    task.onError = {
                        sendEndFlush(this, context, intent)
                    }
                    task.onSuccess = {
                        sendEndFlush(this, context, intent)
                    }
                    task.start()
                }
                FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION -> {
                    KLog.d(logTag, "onReceiveResponseStartFlush")
                    // Only replies for the current task are counted, so replies carrying an older
                    // task's id are ignored. A reply with no sender name is not added.
                    LogFlushState.logFlusher?.run {
                        if (this.taskId == intent.getIntExtra(
                                EXTRA_FLUSH_TASK_ID,
                                DEFAULT_TASK_ID
                            )
                        ) {
                            intent.getStringExtra(EXTRA_SEND_PROCESS)?.let {
                                responseProcesses.add(it)
                            }
                        }
                    }
                }
                FEEDBACK_END_FLUSH_LOG_ACTION -> {
                    KLog.d(logTag, "onReceiveEndFlush")
                    LogFlushState.logFlusher?.run {
                        if (this.taskId == intent.getIntExtra(
                                EXTRA_FLUSH_TASK_ID,
                                DEFAULT_TASK_ID
                            )
                        ) {
                            // Removing the last pending process makes the task restart its idle
                            // check; see removeResponseProcess.
                            this@run.removeResponseProcess(
                                intent.getStringExtra(
                                    EXTRA_SEND_PROCESS
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Used when a broadcast carries no task id extra.
         */
        private const val DEFAULT_TASK_ID = 0

        /**
         * The origin is set to the start request's sender, so the end broadcast passes that
         * process's filter and reaches the task that sent the request.
         */
        private fun sendEndFlush(
            broadcastreceiver: FeedbackEventBroadcastreceiver,
            context: Context,
            intent: Intent
        ) {
            KLog.d(broadcastreceiver.logTag, "sendEndFlush")
            val response = Intent(FEEDBACK_END_FLUSH_LOG_ACTION)
            response.setPackage(context.packageName)
            response.putExtra(EXTRA_SEND_PROCESS, ProcessNameHelper.getProcessName())
            response.putExtra(EXTRA_ORIGIN_PROCESS, intent.getStringExtra(EXTRA_SEND_PROCESS))
            response.putExtra(
                EXTRA_FLUSH_TASK_ID, intent.getIntExtra(
                    EXTRA_FLUSH_TASK_ID, DEFAULT_TASK_ID
                )
            )
            context.sendBroadcast(response)
        }
    }
}
