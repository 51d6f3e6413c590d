package tv.athena.filetransfer.api

/**
 * 传输错误码
 */
object ErrorCode {
    /** 传输任务创建失败 */
    const val CREATE_TASK_FAIL = 1
    /** 任务已在队列中 */
    const val EXITED = 2
    /** 传输失败（网络等），可重试 */
    const val TRANSFER_FAIL = 3
    /** 传输进程断开 */
    const val TIMEOUT = 4
}
