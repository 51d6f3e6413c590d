package com.cyvonor.feedback

import com.cyvonor.feedback.impl.IFeedBack
import com.cyvonor.feedback.impl.IFeedBackHttp

/**
 * 反馈服务配置；iFeedBack 为上传日志反馈的实现
 */
data class FeedBackConfig(
    val isTestEnv: Boolean,
    val appId: String,
    val uid: Long,
    val version: String,
    val hdid: String,
    val connectServiceHost: String?,
    var iFeedBackHttp: IFeedBackHttp? = null,
    val iFeedBack: IFeedBack = FeedBackImpl()
)
