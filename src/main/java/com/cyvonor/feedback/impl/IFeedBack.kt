/*
 * Declares one call that sends feedback text, photos, optional files and a log time window for an
 * app and user, with the outcome delivered through an IFeedbackResult callback.
 */
package com.cyvonor.feedback.impl

interface IFeedBack {

    // 反馈文件方法
    fun feedBackFile(
        appId:String,
        uid: Long,
        taskId: Long = 0,
        isTest: Boolean = false,
        connectServiceHost: String?,
        feedbackMsg:String,
        photoPathList: List<String> = ArrayList(),
        guid: String,
        contact:String,
        marketChannel:String,
        yyno:String,
        filePathList: List<String>? = null,
        feedBackResult: IFeedbackResult,
        logTimeStart: Long,
        logTimeEnd: Long
    )
}
