/*
 * Mutable holder for one server log task: owner ids, status, valid and log time windows, and
 * attached file URLs.
 */
package com.cyvonor.feedback.report

class ReportTask {
    var uid: Long = 0
    var appId: String = ""
    var taskId: Long = 0
    var taskStatus: Int = 0
    var triggerTime: Long = 0L
    var validTimeStart: Long = 0L
    var validTimeEnd: Long = 0L
    var logTimeStart: Long = 0L
    var logTimeEnd: Long = 0L
    var taskName: String = ""
    var hdid: String = ""
    var fileUrls: String = ""

    /**
     * Splits fileUrls on commas without trimming, so "a,b" gives [a, b], "a, b" gives [a,  b], and
     * a blank string gives an empty list.
     */
    fun getFilePathList(): List<String> {
        return if (fileUrls.length > 0 && fileUrls.trim().length > 0) {
            fileUrls.split(",").toMutableList()
        } else {
            ArrayList()
        }
    }

    /**
     * Statuses 1, 2, 4 and 5 count as ready; 0, 3 and any other value do not.
     */
    fun isReadyToReport(): Boolean {
        return taskStatus == 1
                || taskStatus == 2
                || taskStatus == 4
                || taskStatus == 5
    }

}
