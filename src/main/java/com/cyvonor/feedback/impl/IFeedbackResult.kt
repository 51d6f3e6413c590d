/*
 * Callbacks through which one feedback upload reports progress, completion or failure.
 */
package com.cyvonor.feedback.impl

/**
 * 反馈上传结果：失败 reason 1 为上传失败，2 为收集日志失败
 */
interface IFeedbackResult {
    fun onFeedBackComplete()

    fun onFeedBackFail(reason: Int)

    fun onFeedBackProgressChange(progress: Int)
}
