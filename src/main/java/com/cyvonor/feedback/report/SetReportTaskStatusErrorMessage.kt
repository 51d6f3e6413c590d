/*
 * Function object whose invoke joins the stored code and msg into a setReportTaskStatus error
 * line.
 */
package com.cyvonor.feedback.report

/**
 * @Description 本地生成的 Lambda
 */
internal final class SetReportTaskStatusErrorMessage(private val code: Int, private val msg: String) : () -> String {
    override fun invoke() : String {
        return "[setReportTaskStatus] error code=" + code + " , msg=" + msg + ' ';
    }
}
