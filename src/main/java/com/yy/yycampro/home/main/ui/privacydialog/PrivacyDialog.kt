/*
 * Dialog built with an Activity and two optional Runnables for agree and disagree; its text holder
 * is an empty SpannableStringBuilder, created on first access and then reused for the dialog's
 * lifetime.
 */
package com.yy.yycampro.home.main.ui.privacydialog

import android.text.SpannableStringBuilder
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import com.yy.yycampro.baselib.framework.dialog.dialog.CustomDialog

/**
 * 隐私协议弹窗对话框
 *
 * @param activity 关联的Activity
 * @param onAgree 用户同意后的回调
 * @param onDisagree 用户不同意后的回调
 */
class PrivacyDialog(
    private val activity: BaseActivity,
    private val onAgree: Runnable?,
    private val onDisagree: Runnable?
) : CustomDialog() {

    companion object

    /**
     * 延迟初始化隐私政策文本
     */
    private val lazyText by lazy { SpannableStringBuilder() }
}
