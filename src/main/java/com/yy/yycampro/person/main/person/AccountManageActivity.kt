/*
 * Shows the account screen: the current display name from the login service, an icon for the saved
 * login method, and a logout entry that asks for confirmation first. A logout click builds a
 * LogoutConfirmAction around a LogoutDialogAction, reports a show event, and opens a two-button
 * dialog whose final lambda invokes that action. The login method is read from preferences as a
 * string and matched against the LoginType values. A missing or unmatched value leaves the icon as
 * inflated.
 */
package com.yy.yycampro.person.main.person

import unnamed.MetricsReportUtils
import unnamed.LogoutDialogAction
import unnamed.DialogHelper
import unnamed.CaseSupplier
import android.os.Bundle
import androidx.core.view.ViewCompat
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.baselib.utils.LoginType
import com.yy.yycampro.person.R
import com.yy.yycampro.person.databinding.ActivityAccountManageBinding
import tv.athena.klog.api.KLog
import unnamed.ActivityAction
import unnamed.CommonPrefs
import unnamed.MultiListener
import unnamed.ServiceAccessor
import unnamed.setSingleClickListener

/**
 * @description 账号页面
 *
 */


class AccountManageActivity : MediaPermissionActivity() {
    private val binding by lazy { ActivityAccountManageBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // 动态处理状态栏高度
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout, MultiListener(6))

        binding.titleView.setLeftClick(ActivityAction(this, 1))
        binding.titleView.setTitleText(getString(R.string.account_manage))


        // If the login service or the name is absent, the label gets an empty string rather than
        // the text "null".
        binding.secondaryText.text = ServiceAccessor.getLoginService()?.getDisplayUserName() ?: ""
        binding.primaryText.setSingleClickListener {
            KLog.i("AccountManageActivity", "click logout")
            // The logout action is created before the dialog and handed to LogoutConfirmAction,
            // so the dialog's listener can run it.
            val confirm = LogoutConfirmAction(this, LogoutDialogAction(this, 2))
            // The dialog-show event is reported before the dialog is built, so it is counted even
            // if showing fails later.
            MetricsReportUtils.reportEvent(6, "user/logout/dialog_action", 0L, null, hashMapOf("action" to "show"))
            // The title, message and both button labels are looked up by resource id at click
            // time, so they follow the current locale. The boolean and the CaseSupplier are passed
            // through unchanged.
            DialogHelper.showTwoButtonDialog(
                supportFragmentManager, getString(2131887552), getString(2131886636), true,
                getString(2131886634), getString(2131886635), CaseSupplier(28), { confirm(); Unit }
            )
        }
        binding.secondaryText.text = ServiceAccessor.getLoginService()?.getDisplayUserName() ?: ""

        // 读取本地保存的登录方式
        val loginTypeValue = CommonPrefs.getPrefs()?.getString("sp_key_logintypeutils_logintype")
        // firstOrNull turns a missing or unknown stored value into null instead of throwing. For
        // example, a string that no LoginType carries ends up in the empty null branch below.
        val loginType = LoginType.entries.firstOrNull { it.value == loginTypeValue }
        KLog.i("LoginTypeUtils", "getLoginType: value=$loginTypeValue, loginType=$loginType")

        // Each known login method sets its own drawable. The null branch covers both "nothing
        // saved" and "unmatched value" and leaves the layout's default icon in place.
        when (loginType) {
            LoginType.PHONE -> {
                binding.icon.setImageResource(R.drawable.icon_login_phone)
            }
            LoginType.YY -> {
                binding.icon.setImageResource(R.drawable.icon_login_yy)
            }
            LoginType.EMAIL -> {
                binding.icon.setImageResource(R.drawable.icon_login_email)
            }
            LoginType.FACEBOOK -> {
                binding.icon.setImageResource(R.drawable.icon_login_facebook)
            }
            LoginType.GOOGLE -> {
                binding.icon.setImageResource(R.drawable.icon_login_google)
            }
            LoginType.LINE -> {
                binding.icon.setImageResource(R.drawable.icon_login_line)
            }
            LoginType.NAVER -> {
                binding.icon.setImageResource(R.drawable.icon_login_naver)
            }
            LoginType.BAIDU -> {
                binding.icon.setImageResource(R.drawable.icon_login_baidu)
            }
            LoginType.QQ -> {
                binding.icon.setImageResource(R.drawable.icon_login_qq)
            }
            LoginType.TIKTOK -> {
                binding.icon.setImageResource(R.drawable.icon_login_tiktok)
            }
            LoginType.WECHAT -> {
                binding.icon.setImageResource(R.drawable.icon_login_wechat)
            }
            null -> {
            }
        }
    }

    companion object {
        const val defaultFlag = 0
    }
}
